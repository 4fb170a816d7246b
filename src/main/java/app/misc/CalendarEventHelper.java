/*
 * Writes an event into the device calendar through the CalendarContract provider and reports the
 * outcome through a CalendarCallback. addEvent picks the first calendar row the provider returns
 * and deletes every event whose title equals the new one. It then inserts the event in the default
 * time zone and can add a 5-minute alert reminder. setCallback must be called before addEvent,
 * because every normal return of addEvent calls the callback. All provider work runs synchronously
 * on the calling thread.
 */
package app.misc;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import app.ui.AppBridge;
import app.ui.AppLog;

import java.util.TimeZone;

public class CalendarEventHelper {
    private CalendarCallback callback;

    public interface CalendarCallback {
        void onSuccess();

        void onError();

        void onNoCalendar();
    }

    // 获取系统的第一个日历帐户
    private static int findCalendarId() {
        ContentResolver cr = AppBridge.getAppContext().getContentResolver();
        // Queries all calendar rows. The first row decides the id, and -1 means there are no rows
        // or no _ID column.
        Cursor cursor = cr.query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null);
        if (cursor == null) {
            if (cursor != null)
                cursor.close();
            return -1;
        }
        try {
            if ((cursor.getCount() > 0)) {
                cursor.moveToFirst();
                int id = cursor.getColumnIndex(CalendarContract.Calendars._ID);
                if (id < 0) {
                    return -1;
                }
                return cursor.getInt(id);
            } else {
                return -1;
            }
        } finally {
            // The finally block closes the cursor on every return path inside the try.
            cursor.close();
        }
    }

    /**
     * Scans every event in the provider and deletes each one whose title matches exactly. A null
     * or empty title matches nothing, so no events are deleted.
     */
    private static void deleteEventsByTitle(String title) {
        ContentResolver resolver = AppBridge.getAppContext().getContentResolver();
        Cursor cursor = resolver.query(CalendarContract.Events.CONTENT_URI, null, null, null, null);
        if (cursor == null) {
            if (cursor != null)
                cursor.close();
            return;
        }
        try {
            if ((cursor.getCount() > 0)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // getColumnIndexOrThrow throws IllegalArgumentException when the column is
                    // missing. The catch below logs it, which ends the scan.
                    String title_ = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Events.TITLE));
                    if (!TextUtils.isEmpty(title) && title.equals(title_)) {
                        int id = cursor.getInt(cursor.getColumnIndexOrThrow(CalendarContract.Events._ID));
                        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
                        int result = AppBridge.getAppContext().getContentResolver().delete(uri, null, null);
                        // A -1 result stops the scan early. The cursor is still closed by the
                        // finally block.
                        if (result == -1) {
                            return;
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } catch (IllegalArgumentException e) {
            AppLog.e("AddCalendarUtil", "deleteCalendarEvent failed!");
            e.printStackTrace();
        } finally {
            cursor.close();
        }
    }

    /**
     * 将标题、备注、地点、开始时间、结束时间等事件数据都作为参数传入即可，
     * 同标题的旧事件会先被删除
     */
    public void addEvent(String title, String remark, String location,
                         long startTime, long endTime, boolean isReminder) {
        int calId = findCalendarId();
        // A negative id means no usable calendar, so nothing is deleted or inserted.
        if (calId < 0) {
            callback.onNoCalendar();
            return;
        }

        // Deleting first means repeated calls with the same non-empty title leave one event rather
        // than duplicates.
        deleteEventsByTitle(title);

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calId);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, remark);
        values.put(CalendarContract.Events.EVENT_LOCATION, location);
        // Start and end are millisecond timestamps, interpreted with the device's default time
        // zone at call time.
        values.put(CalendarContract.Events.DTSTART, startTime);
        values.put(CalendarContract.Events.DTEND, endTime);
        values.put(CalendarContract.Events.ALL_DAY, 0);   // 0 for normal ,1 for all day event
        values.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.HAS_ALARM, 1);  // event has alarm

        ContentResolver cr = AppBridge.getAppContext().getContentResolver();
        Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
        if (uri == null) {
            callback.onError();
            return;
        }

        // Get the event ID that is the last element in the URI.
        long eventId = ContentUris.parseId(uri);

        // The reminder alerts 5 minutes before the start. If its insert fails, onError is called
        // even though the event itself stays in the calendar.
        if (isReminder) {
            // add reminder
            ContentValues rem = new ContentValues();
            rem.put(CalendarContract.Reminders.EVENT_ID, eventId);
            rem.put(CalendarContract.Reminders.MINUTES, 5);
            rem.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            Uri remUri = cr.insert(CalendarContract.Reminders.CONTENT_URI, rem);
            if (remUri == null) {
                callback.onError();
                return;
            }
        }
        callback.onSuccess();
    }

    public void setCallback(CalendarCallback callback) {
        this.callback = callback;
    }
}
