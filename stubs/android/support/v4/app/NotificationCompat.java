// Stand-in for the support library's NotificationCompat: its Builder passes everything to android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {
    public static class Builder {
        private final Notification.Builder b;

        public Builder(Context context) {
            b = new Notification.Builder(context);
        }

        public Builder setContentTitle(CharSequence title) {
            b.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            b.setContentText(text);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            b.setContentIntent(intent);
            return this;
        }

        public Builder setTicker(CharSequence ticker) {
            b.setTicker(ticker);
            return this;
        }

        public Builder setWhen(long when) {
            b.setWhen(when);
            return this;
        }

        public Builder setPriority(int priority) {
            b.setPriority(priority);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            b.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setOngoing(boolean ongoing) {
            b.setOngoing(ongoing);
            return this;
        }

        public Builder setDefaults(int defaults) {
            b.setDefaults(defaults);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            b.setSmallIcon(icon);
            return this;
        }

        public Notification build() {
            return b.build();
        }
    }
}
