package app.cache;

import java.io.File;
import java.io.IOException;

/**
 * A cache folder on disk, tied to the app version: opening it under another version empties it.
 */
public final class DiskCache {
    private final File directory;
    private final long maxSize;
    private boolean closed;

    private DiskCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    public static DiskCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0 || valueCount <= 0) throw new IllegalArgumentException("maxSize and valueCount must be positive");
        if (!directory.exists() && !directory.mkdirs()) throw new IOException("cannot create " + directory);
        File version = new File(directory, "version");
        String current = String.valueOf(appVersion);
        String stored = version.exists() ? new String(java.nio.file.Files.readAllBytes(version.toPath()), "UTF-8") : null;
        if (!current.equals(stored)) {
            File[] files = directory.listFiles();
            if (files != null) for (File f : files) f.delete();
            java.nio.file.Files.write(version.toPath(), current.getBytes("UTF-8"));
        }
        return new DiskCache(directory, maxSize);
    }

    public File getDirectory() {
        return directory;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() throws IOException {
        closed = true;
    }
}
