/*
 * Builds a Context whose configuration uses a single given locale and also sets that locale as the
 * process-wide LocaleList default. wrapWithLocale then stores the wrapper's resources in
 * AppSession.appResources, so later AppBridge.getResources calls return localized resources.
 */
package app.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.LocaleList;

import com.talrotia.library.android.util.AppSession;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    private static Context createLocalizedContext(Context context, Locale locale) {
        // This is the Configuration of the current resources, changed in place before the new
        // context is created from it.
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        LocaleList localeList = new LocaleList(locale);
        // Changes the default list for the whole process, not just for the returned context.
        LocaleList.setDefault(localeList);
        configuration.setLocales(localeList);
        context = context.createConfigurationContext(configuration);
        return context;
    }

    public static ContextWrapper wrapWithLocale(Context context, Locale newLocale) {
        context = LocaleContextWrapper.createLocalizedContext(context, newLocale);
        ContextWrapper wrapper = new LocaleContextWrapper(context);
        AppSession.appResources = wrapper.getResources();
        return wrapper;
    }
}
