/*
 * Holds the pieces of a notification in public fields for later assembly. The constructor gives
 * each list an empty ArrayList, turns on showTimestamp and alertOnce, sets color to
 * Notification.COLOR_DEFAULT, fixes channelId, and creates a Notification whose when is the
 * construction time in epoch milliseconds.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.core.app.NotificationCompat.Action;
import androidx.core.app.Person;

import java.util.ArrayList;

public final class NotificationBuilder {
    public Context context;
    public Notification notification;
    public ArrayList<Action> actions = new ArrayList<>();
    public ArrayList<Person> persons;
    @Deprecated
    public ArrayList<String> legacyPeople;
    public ArrayList<Action> invisibleActions;
    public String groupKey;
    public Bitmap largeIcon;
    public Bundle extras;
    public String channelId;

    public boolean             showTimestamp;
    public int             color;
    public boolean             alertOnce;

    public NotificationBuilder(Context context) {
        persons = new ArrayList<>();
        invisibleActions = new ArrayList<>();
        showTimestamp = true;
        color = Notification.COLOR_DEFAULT;

        this.context = context;
        channelId = "ID_PRIVATE_BOX_CHANNEL";

        notification = new Notification();
        // The time is stamped once here, so a builder used later still carries its creation time.
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = -1;
        legacyPeople = new ArrayList<>();
        alertOnce = true;
    }

}
