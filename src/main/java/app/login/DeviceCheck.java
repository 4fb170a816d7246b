package app.login;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file the user picked (or the camera wrote) for upload through the fund pages: its type,
 * name and content.
 */
public class DeviceCheck {

    /** The MIME type of the file, from the provider or else from the name's extension; "" when unknown. */
    public static String getFileType(Context context, Uri uri) {
        String type = context.getContentResolver().getType(uri);
        if (type == null) {
            String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        }
        return type == null ? "" : type;
    }

    /** The file's display name, or the last part of its path. */
    public static String getFileName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        String last = uri.getLastPathSegment();
        return last == null ? "" : last;
    }

    /** The file's content in Base64 on one line; "" when it cannot be read. */
    public static String readBase64(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** True for a path whose extension is an image type. */
    public static boolean isImage(String path) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        return type != null && type.startsWith("image/");
    }
}
