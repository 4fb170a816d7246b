/*
 * Turns trade-update responses into Android notifications on a background thread. Producers call
 * enqueue to append an UpdateResponse to a shared list behind a read-write lock. Once the thread
 * is started, run loops forever, draining that list in arrival order and sleeping 50 ms between
 * passes. Each drained response goes to notifyAlerts, which builds one message per alert from its
 * AlertType and passes it to showNotification. The static notificationId counter is shared by
 * every instance and gives each posted notification a new id.
 */
package app.login;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.talrotia.android.iq.nstd.msg.Alert;
import com.talrotia.android.iq.nstd.msg.AlertType;
import com.talrotia.android.iq.nstd.msg.UpdateResponse;
import com.talrotia.library.android.mq.TransferActivity;
import com.ettrade.ssplus.android.ffgwm.R;

import app.trade.TradeUtils;
import app.ui.AppBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AlertNotifier extends Thread {
    /**
     * Static, so ids keep rising across instances. It starts at 100000, is incremented after each
     * posted notification and is never reset.
     */
    private static int notificationId = 100000;
    private final ReentrantReadWriteLock queueLock = new ReentrantReadWriteLock();
    /**
     * enqueue appends to the end and run removes from index 0, so updates are handled first in,
     * first out. The list is raw, so run casts each removed element back to UpdateResponse.
     */
    private List pendingUpdates = new ArrayList();

    /**
     * Posts one notification that opens TransferActivity with the extra typeId "X". The channel is
     * created on every call; for an id that already exists, Android keeps the existing channel and
     * its user settings. Synchronized: the notifier thread and the trade socket's thread post at once
     * (a fill), and a shared id would let the second notification replace the first.
     */
    public static synchronized void showNotification(String title, String message) {
        Context context = AppBridge.getAppContext();
        NotificationManager manager = (NotificationManager) context.getSystemService("notification");
        Bitmap largeIcon = BitmapFactory.decodeResource(AppBridge.getAppResources(), R.drawable.mq_launcher);
        Intent intent = new Intent(context, TransferActivity.class);
        Bundle extras = new Bundle();
        extras.putString("typeId", "X");
        intent.putExtras(extras);
        // The request code is the current notificationId, so each notification gets its own
        // PendingIntent instead of sharing one with an earlier notification that has an equal
        // Intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, AlertNotifier.notificationId, intent, 201326592);
        // The package name plus ".TradeUpdate"; the builder below rebuilds the same string, so it
        // targets the channel created here.
        String channelId = context.getPackageName() + ".TradeUpdate";
        NotificationChannel channel = new NotificationChannel(channelId, "TradeUpdateChannel", 3);
        manager.createNotificationChannel(channel);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName() + ".TradeUpdate");
        builder.setDefaults(7);
        builder.setContentTitle(title);
        // BigTextStyle shows the whole message when the notification is expanded, while
        // setContentText gives the collapsed single-line text.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.my_fcm_icon);
        builder.setLargeIcon(largeIcon);
        builder.setContentIntent(pendingIntent);
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);
        builder.setTicker(message);
        // Posting before the increment keeps this id equal to the PendingIntent's request code;
        // the next call uses this value plus one.
        manager.notify(AlertNotifier.notificationId, builder.build());
        AlertNotifier.notificationId++;
    }

    /**
     * Posts one notification per alert, in list order, and a null or empty alert list posts
     * nothing. The title is always the app_name string.
     */
    private void notifyAlerts(UpdateResponse response) {
        Context context = AppBridge.getAppContext();
        Resources resources = context.getResources();
        List<Alert> alerts = response.getAlerts();
        if (alerts == null) {
            return;
        }
        if (alerts.size() == 0) {
            return;
        }
        for (int i = 0; i < alerts.size(); i++) {
            Alert alert = alerts.get(i);
            String title = context.getString(R.string.app_name);
            AlertType type = AlertType.getType(alert.getAlertType());
            String message = "";
            String time;
            // A time that TradeUtils.isEmptyValue rejects prints as "[]".
            if (TradeUtils.isEmptyValue(alert.getTime())) {
                time = "";
            } else {
                time = alert.getTime();
            }

            // Each branch tags the message with a short code after the time. For example, a queued
            // alert with time 09:30, stock 0005, side B, currency HKD, price 60.5 and qty 400
            // reads "Alert: [09:30][Q] 0005 B HKD60.5 400"; currency and price run together
            // because the format puts no space between them.
            if (type.equals(AlertType.Queued)) {
                message = String.format(Locale.getDefault(), "Alert: [%s][Q] %s %s %s%s %s", time, alert.getStockCode(),
                        alert.getSide(), alert.getCcy(), alert.getPrice(), alert.getQty());
            } else if (type.equals(AlertType.Cancelled)) {
                message = String.format(Locale.getDefault(), "Alert: [%s][CN] %s %s %s%s %s", time, alert.getStockCode(),
                        alert.getSide(), alert.getCcy(), alert.getPrice(), alert.getQty());
            } else if (type.equals(AlertType.Rejected)) {
                // Rejected alerts add the reject reason after a comma.
                message = String.format(Locale.getDefault(), "Alert: [%s][Rej] %s %s %s%s %s, %s", time, alert.getStockCode(),
                        alert.getSide(), alert.getCcy(), alert.getPrice(), alert.getQty(), alert.getRejectReason());
            } else if (type.equals(AlertType.PartiallyFilled)) {
                // Partial and full fills put the localized noti_filled text and the trade's fill
                // quantity first, boxed to a Long for %d. Only these two branches read
                // alert.getTrade().
                message = String.format(Locale.getDefault(), "Alert: [%s][PF] %s %d, %s %s %s%s %s", time,
                        resources.getText(R.string.noti_filled), Long.valueOf(alert.getTrade().getFillQty()),
                        alert.getStockCode(), alert.getSide(), alert.getCcy(), alert.getPrice(), alert.getQty());
            } else if (type.equals(AlertType.Filled)) {
                message = String.format(Locale.getDefault(), "Alert: [%s][FF] %s %d, %s %s %s%s %s", time,
                        resources.getText(R.string.noti_filled), Long.valueOf(alert.getTrade().getFillQty()),
                        alert.getStockCode(), alert.getSide(), alert.getCcy(), alert.getPrice(), alert.getQty());
            } else if (type.equals(AlertType.OBOCancelled)) {
                // The OBO message leaves out the "Alert: " prefix that the other types start with,
                // and puts the localized noti_obocancelled text before the order details.
                message = String.format(Locale.getDefault(), "[%s][OBO] %s, %s %s %s%s %s", time,
                        resources.getText(R.string.noti_obocancelled), alert.getStockCode(), alert.getSide(),
                        alert.getCcy(), alert.getPrice(), alert.getQty());
            }

            // Runs even when no branch matched, in which case the body is the empty string.
            AlertNotifier.showNotification(title, message);
        }
    }

    /**
     * The write lock cannot be taken while run holds its read lock. An update enqueued during a
     * pass therefore waits until that pass, including its sleep, releases the lock, and it is
     * handled on a later pass.
     */
    public void enqueue(UpdateResponse update) {
        this.queueLock.writeLock().lock();

        try {
            this.pendingUpdates.add(update);
        } finally {
            this.queueLock.writeLock().unlock();
        }
    }

    @Override
    public void run() {
        // Each pass takes the read lock, drains every pending update, sleeps 50 ms while still
        // holding the lock, and releases it in finally. An interrupt during the sleep is printed
        // and the loop goes on, so interrupting does not stop the thread.
        while (true) {
            this.queueLock.readLock().lock();

            try {
                while (this.pendingUpdates.size() > 0) {
                    UpdateResponse update = (UpdateResponse) this.pendingUpdates.remove(0);
                    this.notifyAlerts(update);
                }
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                this.queueLock.readLock().unlock();
            }
        }
    }
}
