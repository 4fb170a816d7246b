/*
 * Resolves an Android Uri to a filesystem path string, or returns null when it can't. getPath
 * sorts the Uri by kind. A file Uri returns its own path, and a primary external-storage document
 * is joined to the external storage directory. Plain content Uris, downloads documents and media
 * documents become a query that getDataColumn runs through the ContentResolver, reading the
 * "_data" column of the first row. The three authority checks at the end decide which document
 * branch applies.
 */
package app.login;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public abstract class FilePathUtils {

    /**
     * Returns the "_data" value from the first row, or null when the cursor is null or empty. The
     * cursor is closed in every case, including when getColumnIndexOrThrow throws because the
     * column is absent.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = new String[1];
        projection[0] = "_data";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                int columnIndex = cursor.getColumnIndexOrThrow("_data");
                return cursor.getString(columnIndex);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return null;
    }

    public static String getPath(Context context, Uri uri) {
        boolean isDocument = DocumentsContract.isDocumentUri(context, uri);
        Uri contentUri = null;
        // For non-document Uris, the content scheme goes straight to the _data query and the file
        // scheme returns the Uri path. Any other scheme falls through to null. Both scheme checks
        // ignore case.
        if (!isDocument) {
            String scheme = uri.getScheme();
            boolean isContent = "content".equalsIgnoreCase(scheme);
            if (!isContent) {
                String fileScheme = uri.getScheme();
                boolean isFile = "file".equalsIgnoreCase(fileScheme);
                if (isFile) {
                    return uri.getPath();
                }
            } else {
                return getDataColumn(context, uri, null, null);
            }
        } else {
            boolean isExternal = isExternalStorageDocument(uri);
            if (isExternal) {
                String documentId = DocumentsContract.getDocumentId(uri);
                // The id is read as volume:relative path, and only the "primary" volume is
                // resolved. For example, "primary:Download/a.pdf" becomes the external storage
                // directory plus "/Download/a.pdf". Other volumes fall through to null, and a
                // primary id must contain ':' because parts[1] is read.
                String[] parts = documentId.split(":");
                String volume = parts[0];
                boolean isPrimary = "primary".equalsIgnoreCase(volume);
                if (isPrimary) {
                    return Environment.getExternalStorageDirectory() + "/" + parts[1];
                }
            } else {
                boolean isDownloads = isDownloadsDocument(uri);
                if (isDownloads) {
                    String documentId = DocumentsContract.getDocumentId(uri);
                    Uri downloadsUri = Uri.parse("content://downloads/public_downloads");
                    // The document id is parsed as a number and appended to the public downloads
                    // Uri; a non-numeric id throws NumberFormatException from Long.valueOf.
                    Long id = Long.valueOf(documentId);
                    Uri itemUri = ContentUris.withAppendedId(downloadsUri, id);
                    return getDataColumn(context, itemUri, null, null);
                } else {
                    boolean isMedia = isMediaDocument(uri);
                    if (isMedia) {
                        String documentId = DocumentsContract.getDocumentId(uri);
                        String[] parts = documentId.split(":");
                        // The prefix picks the MediaStore table, and the part after ':' becomes
                        // the _id selection argument. For example, "image:42" queries the images
                        // table with _id=42, and any other prefix returns null.
                        String type = parts[0];
                        if ("image".equals(type)) {
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        } else if ("video".equals(type)) {
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        } else if ("audio".equals(type)) {
                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        }
                        if (contentUri == null) {
                            return null;
                        }
                        return getDataColumn(context, contentUri, "_id=?", new String[]{parts[1]});
                    }
                }
            }
        }
        return null;
    }

    /**
     * These three checks compare the authority exactly, so a null authority gives false.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        String authority = uri.getAuthority();
        return "com.android.providers.downloads.documents".equals(authority);
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        String authority = uri.getAuthority();
        return "com.android.externalstorage.documents".equals(authority);
    }

    public static boolean isMediaDocument(Uri uri) {
        String authority = uri.getAuthority();
        return "com.android.providers.media.documents".equals(authority);
    }
}
