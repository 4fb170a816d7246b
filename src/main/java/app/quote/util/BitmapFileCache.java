/*
 * Caches decoded bitmaps as JPEG files in a hidden folder on external storage. Each file is named
 * from the last four path segments of the picture URL. saveBitmap writes a file only when at least
 * 10 MB is reported free, and creates the folder when it is missing. loadBitmap decodes a file at
 * reduced size, updates its modification time when decoding works, and deletes it when decoding
 * fails. No state is held in memory, so both methods rebuild the same path from the URL through
 * buildFileName and getCacheDir and must keep agreeing on it.
 */
package app.quote.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.ui.AppLog;

public abstract class BitmapFileCache {

    /**
     * Reorders the last four '/'-separated segments as third-last, second-last, fourth-last, last,
     * joined by underscores. For example, "h/a/b/c/d.jpg" splits into five parts and gives
     * "b_c_a_d.jpg". A URL with fewer than four segments throws ArrayIndexOutOfBoundsException.
     */
    private static String buildFileName(final String picUrl) {
        String[] fileNameArray = picUrl.split("/");
        StringBuilder result = new StringBuilder("");

        result.append(fileNameArray[fileNameArray.length - 3]);
        result.append("_");
        result.append(fileNameArray[fileNameArray.length - 2]);
        result.append("_");
        result.append(fileNameArray[fileNameArray.length - 4]);
        result.append("_");
        result.append(fileNameArray[fileNameArray.length - 1]);

        return result.toString();
    }

    private static String getCacheDir() {
        // When external storage is not mounted, getExternalDir returns "", so this path becomes
        // "/.MqProCache".
        return getExternalDir() + "/.MqProCache";
    }

    private static int getFreeSpace() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        double sdcardSize = (double) stat.getAvailableBlocks() * (double) stat.getBlockSize();
        return (int) sdcardSize;
    }

    public static Bitmap loadBitmap(final String picUrl) {
        try {
            // Any exception here, such as a URL with too few segments, reaches the outer catch and
            // is returned as null, the same result as a cache miss.
            String fileName = buildFileName(picUrl);
            String dirPath = getCacheDir();
            String filePath = dirPath + "/" + fileName;

            File file = new File(filePath);

            if (!file.exists()) // no cached file
                return null;

            Bitmap bmp = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // An inSampleSize above 1 makes the decoder return a smaller, subsampled bitmap;
                // the file on disk keeps its full size.
                options.inSampleSize = 3;
                bmp = BitmapFactory.decodeFile(filePath, options);
                // If decodeFile returns null, getByteCount throws and the inner catch swallows it,
                // so bmp stays null and the file is deleted below.
                AppLog.debug("FileOperationUtil", "bmp size=" + bmp.getByteCount());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bmp != null) {
                // A hit sets the file's modification time to now.
                touchFile(filePath);
                return bmp;
            } else {
                // A file that cannot be decoded is removed, so the next saveBitmap for this URL
                // writes a fresh one.
                file.delete();
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static String getExternalDir() {
        String cacheDir = null;
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED))
            cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath();

        if (cacheDir != null) {
            return cacheDir;
        } else {
            return ""; // in case of external storage disappear
        }
    }

    public static void saveBitmap(final String picUrl, final Bitmap bitmap) {
        if (bitmap == null)
            return;
        // Saving is skipped when less than 10 × 1024 × 1024 = 10,485,760 bytes is reported free.
        if (getFreeSpace() < 10 * 1024 * 1024)
            return;
        String fileName = buildFileName(picUrl);
        String dirPath = getCacheDir();
        File dirFile = new File(dirPath);
        // A failed mkdirs is only logged; the file creation below then fails, and that failure is
        // caught and logged too.
        if (!dirFile.exists())
            if (!dirFile.mkdirs()) {
                AppLog.error("FileOperationUtil", "create cache file directorys failed");
            }

        String filePath = dirPath + "/" + fileName;
        File cacheFile = new File(filePath);

        try {
            // createNewFile returns false for an existing file, and FileOutputStream then
            // truncates that file, so saving again for the same URL overwrites the entry.
            cacheFile.createNewFile();

            OutputStream outStream = null;
            outStream = new FileOutputStream(cacheFile);
            // JPEG at quality 100; JPEG has no alpha channel, so any transparency is not kept.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();
        } catch (FileNotFoundException e) {
            AppLog.error("FileOperationUtil", "FileNotFoundException");
        } catch (IOException e) {
            AppLog.error("FileOperationUtil", "IOException");
        }
    }

    public static void touchFile(String filePath) {
        File f = new File(filePath);
        f.setLastModified(System.currentTimeMillis());
    }

}
