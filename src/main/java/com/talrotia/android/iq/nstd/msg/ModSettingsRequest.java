package com.talrotia.android.iq.nstd.msg;

import java.util.Map;

/**
 * Changes session settings, such as the push token.
 */
public class ModSettingsRequest extends MsgBase {

    private Map<String, String> settings;

    public ModSettingsRequest() {
        setMsgType("modSettings");
    }

    public void setSettings(Map<String, String> settings) {
        this.settings = settings;
    }
}
