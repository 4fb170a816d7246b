/*
 * Saves PDF bytes to a file on a background thread and posts the resulting path to a Handler.
 * execute takes two arguments: the byte array and a file name without extension. The file goes in
 * an MQ3/pdf folder under the storage directory from TradeUtils. When the work finishes,
 * onPostExecute sends a Message carrying the path under "filePath", or null when writing failed.
 */
package app.misc;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.trade.TradeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PdfSaveTask extends AsyncTask<Object, Void, Void> {
    /**
     * Never changed here, so receivers always see what == 0.
     */
    private int messageWhat = 0;
    private Handler handler;
    private Context context;
    private String filePath;

    public PdfSaveTask(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Object... objects) {
        String pdfPath = TradeUtils.getStorageDir(1, context) + "/MQ3/pdf/";
        TradeUtils.ensureDirectory(pdfPath, context);

        byte[] pdf_bytes = (byte[]) objects[0];
        Object filename = objects[1];
        // Example: the name "statement" gives <storage dir>/MQ3/pdf/statement.pdf. An existing
        // file is overwritten, because the stream is opened without append.
        filePath = pdfPath + filename + ".pdf";
        FileOutputStream fos = null;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            fos.write(pdf_bytes);
        } catch (Exception e) {
            // Write failures are logged; the handler then receives a null path.
            e.printStackTrace();
            filePath = null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    /**
     * filePath is already set when this runs, because AsyncTask calls onPostExecute only after
     * doInBackground returns.
     */
    protected void deliverResult(Void result) {
        super.onPostExecute(result);
        Message message = new Message();
        Bundle b = new Bundle();
        b.putString("filePath", filePath);
        message.setData(b);
        message.what = messageWhat;
        handler.sendMessage(message);
    }

    @Override
    protected void onPostExecute(Void result) {
        deliverResult(result);
    }
}
