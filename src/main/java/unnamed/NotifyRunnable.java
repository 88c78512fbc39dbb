/*
 * Runnable that posts the stored notification under the stored id through the service's
 * notification manager, so the call can be scheduled. Posting again with an id already in use
 * replaces that notification.
 */
package unnamed;

import android.app.Notification;

import androidx.work.impl.foreground.SystemForegroundService;

public final class NotifyRunnable implements Runnable
{

    public final int id;
    public final SystemForegroundService service;
    public final Notification notification;

    public NotifyRunnable(
            SystemForegroundService service,
            int id,
            Notification notification) {

        super();

        this.service = service;
        this.id = id;
        this.notification = notification;
    }

    @Override
    public final void run() {

        service.mNotificationManager.notify(id, notification);
    }
}
