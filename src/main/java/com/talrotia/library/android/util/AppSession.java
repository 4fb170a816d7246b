package com.talrotia.library.android.util;

/**
 * The app-state holder under its second name: every member is AppStateHelper's, so values set
 * through either name are the same values.
 */
public class AppSession extends AppStateHelper {

    private AppSession() {
    }
}
