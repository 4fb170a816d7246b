// Stand-in for Firebase Cloud Messaging's RemoteMessage (no Firebase project or Play services here); called members only.
package com.google.firebase.messaging;

import java.util.Map;

/**
 * A push message: its sender, data and notification part.
 */
public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = data;
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    /** The part the system shows as a notification. */
    public static class Notification {
        private final String title, body, icon, sound;

        public Notification(String title, String body, String icon, String sound) {
            this.title = title;
            this.body = body;
            this.icon = icon;
            this.sound = sound;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getIcon() {
            return icon;
        }

        public String getSound() {
            return sound;
        }
    }
}
