package theme;

import android.content.Context;

import com.talrotia.library.android.util.AppStateHelper;

/**
 * The chart theme the user chose. The choice is kept in the chart preferences under "style"
 * (0 Light, 1 Dark); the resolver turns a style name into a theme, and reads that preference
 * itself.
 */
public class ThemeStore {

    public interface Resolver {
        ThemeProvider resolve(String style);
    }

    private final Resolver resolver;

    public ThemeStore(Resolver resolver) {
        this.resolver = resolver;
    }

    /** The chosen theme; with no choice saved the resolver's default. */
    public ThemeProvider getTheme(Context context) {
        return resolver.resolve(null);
    }

    /** Saves "Light" as 0 and any other style as 1. */
    public void saveStyle(Context context, String style) {
        AppStateHelper.getChartPrefs().edit().putInt("style", "Light".equals(style) ? 0 : 1).apply();
    }
}
