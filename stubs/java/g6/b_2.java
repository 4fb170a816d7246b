// Stand-in for the obfuscated image loader's unlimited disk cache (outside code, UIL-like): files in one directory, no size limit.
package g6;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class b_2 {
    private final File cacheDir;

    public b_2(File cacheDir) {
        this.cacheDir = cacheDir;
        if (cacheDir != null && !cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public File getDirectory() {
        return cacheDir;
    }

    /** The cached file of the image at uri (it may not exist yet). */
    public File get(String uri) {
        return new File(cacheDir, String.valueOf(uri.hashCode() & 0x7fffffffL));
    }

    /** Saves the image data of uri; returns false when it could not be written. */
    public boolean save(String uri, InputStream in) throws IOException {
        File target = get(uri);
        File tmp = new File(cacheDir, target.getName() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
        return tmp.renameTo(target);
    }

    public boolean remove(String uri) {
        return get(uri).delete();
    }

    public void clear() {
        File[] files = cacheDir == null ? null : cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
