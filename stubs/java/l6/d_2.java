// Stand-in for the obfuscated image loader's ImageLoader singleton (Universal-Image-Loader-like): f = getInstance, g = init.
package l6;

/**
 * The process's image loader. The app only initialises it with its configuration (l6.e_2); no image is
 * loaded through it, so it keeps the configuration and nothing else.
 */
public final class d_2 {

    private static d_2 instance;

    private Object configuration;

    private d_2() {
    }

    public static synchronized d_2 f() {
        if (instance == null) {
            instance = new d_2();
        }
        return instance;
    }

    /** Initialises the loader once; a later call with another configuration is ignored, as the loader does. */
    public synchronized void g(Object configuration) {
        if (this.configuration == null) {
            this.configuration = configuration;
        }
    }
}
