// Stand-in for Firebase Messaging's RemoteMessage: a message as delivered, built with RemoteMessage.Builder.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;
    private final Notification notification;
    private final String messageId;
    private final long sentTime;

    private RemoteMessage(Builder builder) {
        from = builder.address;
        data = new HashMap<>(builder.data);
        notification = builder.notification;
        messageId = builder.messageId;
        sentTime = System.currentTimeMillis();
    }

    /** The address the message was built with (a sender id or "/topics/name"). */
    public String getFrom() {
        return from;
    }

    /** The data payload; the same mutable map on every call. */
    public Map<String, String> getData() {
        return data;
    }

    /** The notification payload, or null when the message carries none. */
    public Notification getNotification() {
        return notification;
    }

    public String getMessageId() {
        return messageId;
    }

    /** When the message was built, in milliseconds since the epoch. */
    public long getSentTime() {
        return sentTime;
    }

    public static class Notification {
        private final String title;
        private final String body;

        private Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    public static class Builder {
        private final String address;
        private final Map<String, String> data = new HashMap<>();
        private Notification notification;
        private String messageId;

        public Builder(String address) {
            this.address = address;
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        /** Stand-in only: gives the message a notification payload. */
        public Builder setNotification(String title, String body) {
            notification = new Notification(title, body);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(this);
        }
    }
}
