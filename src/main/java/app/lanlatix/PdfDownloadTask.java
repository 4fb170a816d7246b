package app.lanlatix;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a PDF to a file, then tells the handler: message 1 with the path under "filePath" when the file
 * is saved, message 0 when the download failed (a partial file is deleted).
 */
public class PdfDownloadTask extends AsyncTask<Void, Void, Boolean> {

    private final Context context;
    private final String url;
    private final String filePath;
    private final Handler handler;
    /** The request kind; callers pass 0, a plain GET. */
    private final int kind;

    public PdfDownloadTask(Context context, String url, String filePath, Handler handler, int kind) {
        this.context = context;
        this.url = url;
        this.filePath = filePath;
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        File file = new File(filePath);
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        Message message = handler.obtainMessage(saved ? 1 : 0);
        if (saved) {
            Bundle data = new Bundle();
            data.putString("filePath", filePath);
            message.setData(data);
        }
        handler.sendMessage(message);
    }
}
