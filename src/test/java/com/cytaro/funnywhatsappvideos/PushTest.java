/*
 * Tests push messaging: starting MainActivity registers the device with GCM and the stub server
 * once per app version, and an incoming message becomes a notification. receive sends a GCM
 * broadcast, runs the main looper so that the manifest's receiver can start GcmIntentService, and
 * then runs that service's handleIntent on the test thread. The service splits a message at its
 * first comma into title and text, and the notification reopens MainActivity on the Latest tab.
 */
package com.cytaro.funnywhatsappvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;

import com.cytaro.funnywhatsappvideos.ui.MainActivity;
import com.cytaro.funnywhatsappvideos.utils.GCM.GcmIntentService;
import com.cytaro.funnywhatsappvideos.utils.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import stubserver.VideoServer;

/** J16: GCM registration at start, and messages becoming notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends TestSupport {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startRegistersOncePerAppVersion() throws Exception {
        serve(VideoServer.stubData());
        // The stub server records each registration id against this device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Robolectric.setupActivity(MainActivity.class);
        Session session = new Session(app);
        // An empty id means that no registration has been saved to the Session yet.
        waitFor("the registration", () -> !session.getGCMRegId().isEmpty());
        assertEquals("device-1", server.devices.get(session.getGCMRegId()));
        // The app version is saved with the id, so a later start with the same version skips
        // registration.
        assertEquals(1, session.getAppVersion());

        Robolectric.setupActivity(MainActivity.class);
        // Waits and runs the main looper so that any request from the second start has reached the
        // server before the count is taken.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.devices.size());
    }

    /** A GCM message as GCM delivers it, through the receiver that the manifest declares. */
    private void receive(Intent message) {
        // Sets the package so that the broadcast goes only to this app's receiver.
        app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent handed = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), handed.getComponent().getClassName());
        // Builds the started service from the handed intent and runs handleIntent at once.
        Robolectric.buildIntentService(GcmIntentService.class, handed).create().handleIntent();
        // The wake lock taken for the message must be released once the service is done.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void messageBecomesNotificationOpeningTheLatestTab() throws Exception {
        // The text before the first comma becomes the title and the rest the text.
        receive(new Intent().putExtra("message", "Hello,New clips today"));
        Notification notification = shadowOf(notifications()).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New clips today", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Open FWV App", notification.actions[0].title);

        // Data is served only now, because the MainActivity opened below loads its feed.
        serve(VideoServer.stubData());
        // Reads the intent saved inside the notification's PendingIntent and opens MainActivity
        // with it.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        tabList(main, 2);
        // Pager item 1 and tab 1 are both Latest, the second tab.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(1, main.tabs.getSelectedTabPosition());
    }

    @Test
    public void messageSplitsAtItsFirstCommaOnly() {
        // With no comma, the whole message becomes the title.
        receive(new Intent().putExtra("message", "Hello"));
        Notification notification = shadowOf(notifications()).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));
        // The split happens only at the first comma, so the second comma stays in the text.
        receive(new Intent().putExtra("message", "Hello,New clips, all funny"));
        notification = shadowOf(notifications()).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("New clips, all funny", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void otherMessageTypesAndMessagesWithoutTextAreIgnored() {
        // Three ignored deliveries: another message type, no message extra, and a message that is
        // not a string; none of them posts a notification.
        receive(new Intent().putExtra("message_type", "deleted_messages").putExtra("message", "Hello,Gone"));
        receive(new Intent().putExtra("title", "Hello"));
        receive(new Intent().putExtra("message", 5));
        assertNull(shadowOf(notifications()).getNotification(GcmIntentService.NOTIFICATION_ID));
    }
}
