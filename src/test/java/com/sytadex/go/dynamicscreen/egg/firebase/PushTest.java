package com.sytadex.go.dynamicscreen.egg.firebase;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.follow;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.sytadex.go.dynamicscreen.egg.EggTestSupport;
import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.facebook.FBGiftReceiveListActivity;
import com.sytadex.go.dynamicscreen.egg.network.GiftCache;
import com.sytadex.go.dynamicscreen.egg.tool.EggPreferences;
import com.sytadex.go.dynamicscreen.egg.wecloud.WeCloudPushService;
import com.sytadex.go.gostaticsdk.database.DataBaseHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * Push messages: a gift pushed through Firebase (to the app's MessageService) and through WeCloud (to
 * WeCloudPushService) becomes a notification; tapping it opens the gift list, and the push SDK's statistics record
 * the show, click and delete (in the statistics stand-in's SQLite table).
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void pushedGiftsBecomeNotificationsThatOpenTheGiftList() throws Exception {
        EggTestSupport.setUpDevice();
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Firebase: a data message of type "2" (data for the app) whose body is a gift of 50 coins.
        Map<String, String> data = new HashMap<>();
        data.put("message_id", "4711");
        data.put("message_type", "2");
        data.put("title", "A gift for you");
        data.put("content", "Open it now");
        data.put("body", new JSONObject().put("type", 1).put("code", "50").put("message", "50 coins from Pululu")
                .put("giftType", "1").toString());
        MessageService firebase = Robolectric.buildService(MessageService.class).create().get();
        firebase.onMessageReceived(new RemoteMessage(data, null, null));
        // Delivered twice (push services may redeliver): the second copy is dropped, so one gift is listed below.
        firebase.onMessageReceived(new RemoteMessage(data, null, null));

        Notification notification = shadowOf(notifications).getNotification(4711);
        assertNotNull("no notification for the pushed gift", notification);
        assertEquals("A gift for you", shadowOf(notification).getContentTitle().toString());
        assertEquals("Open it now", shadowOf(notification).getContentText().toString());
        waitFor("the show record", () -> recorded("||4711||||firebase_show||"));

        // Tapping the notification runs its PendingIntent: the click service opens the gift list.
        notification.contentIntent.send();
        runService(MessageClickService.class);
        waitFor("the click record", () -> recorded("||4711||||firebase_click||"));
        FBGiftReceiveListActivity list = follow(FBGiftReceiveListActivity.class);
        ListView gifts = (ListView) list.findViewById(R.id.receive_list);
        assertEquals(1, gifts.getAdapter().getCount());
        TextView message = (TextView) gifts.getAdapter().getView(0, null, gifts).findViewById(R.id.msg_text);
        assertEquals("50 coins from Pululu", message.getText().toString());

        // Swiping it away runs the delete PendingIntent.
        notification.deleteIntent.send();
        runService(MessageDeleteService.class);
        waitFor("the delete record", () -> recorded("||4711||||firebase_clear||"));

        // WeCloud: a message of category 1 (a gift) handed to the push service.
        Intent push = new Intent(app, WeCloudPushService.class).putExtra("message",
                new JSONObject().put("mCategory", 1).put("message_id", "880").put("title", "Another gift")
                        .put("abstract", "From the cloud").put("mRequestId", "r880").put("mCode", "101")
                        .put("mMessage", "A leaf for you").put("mType", "TYPE_NOTIFICATION_PROPERTY").toString());
        Robolectric.buildService(WeCloudPushService.class, push).create().startCommand(0, 1);
        Notification cloud = shadowOf(notifications).getNotification(1);
        assertNotNull("no notification for the WeCloud gift", cloud);
        assertEquals("Another gift", shadowOf(cloud).getContentTitle().toString());
        waitFor("the WeCloud show record", () -> recorded("||880||||show||"));

        cloud.contentIntent.send();
        FBGiftReceiveListActivity cloudList = follow(FBGiftReceiveListActivity.class);
        waitFor("the WeCloud click record", () -> recorded("||880||||click||"));
        ListView cloudGifts = (ListView) cloudList.findViewById(R.id.receive_list);
        assertEquals(2, cloudGifts.getAdapter().getCount());

        // "Accept all": the prop lands, and the gift icon's "new" dot goes until the next gift arrives.
        assertEquals("true", GiftCache.readNewFlag(app));
        cloudList.findViewById(R.id.gift_btn).performClick();
        assertEquals(1, new EggPreferences(app).getInt("101", 0));
        assertEquals("", GiftCache.readNewFlag(app));
        // Pressed again, it grants nothing more.
        cloudList.findViewById(R.id.gift_btn).performClick();
        assertEquals(1, new EggPreferences(app).getInt("101", 0));
    }

    /** Runs the next started service of this class, as the system would (passing over the Application's own). */
    private static void runService(Class<? extends Service> service) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("not started: " + service.getSimpleName(), intent);
        } while (!service.getName().equals(intent.getComponent().getClassName()));
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    private static DataBaseHelper statistics;

    /** Whether the statistics stand-in has recorded a line containing the text. */
    private static boolean recorded(String text) {
        if (statistics == null) {
            statistics = new DataBaseHelper(RuntimeEnvironment.getApplication());
        }
        try (Cursor rows = statistics.query(
                DataBaseHelper.TABLE_STATISTICS, new String[] {"data"}, "data LIKE ?",
                new String[] {"%" + text + "%"}, null)) {
            return rows.getCount() > 0;
        }
    }
}
