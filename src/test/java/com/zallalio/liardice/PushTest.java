/*
 * Feeds built RemoteMessages straight to MyFcmListenerService.onMessageReceived, then reads what
 * it posted through the shadow NotificationManager. The service posts under id 5961, and each test
 * reads the intent saved in that notification's PendingIntent. Storage entries are read through
 * SharedPreferencesStorage. The token test starts AppServer on a temporary file and captures
 * System.err, restoring both in a finally block.
 */
package com.zallalio.liardice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;
import com.zallalio.liardice.activity.MainActivity;
import com.zallalio.liardice.activity.SplashActivity;
import com.zallalio.liardice.io.FCMManager;
import com.zallalio.liardice.server.AppServer;
import com.zallalio.liardice.service.MyFcmListenerService;
import com.zallalio.liardice.storage.SharedPreferencesStorage;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own service built by
     * Robolectric and a fresh shadow of the manager that records posted notifications.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    private final ShadowNotificationManager notifications = shadowOf(manager);
    private final MyFcmListenerService service = Robolectric.setupService(MyFcmListenerService.class);

    /** Job 15: a NEW_APP push announces each package once, and never one that is installed. */
    @Test
    public void newAppPushAnnouncesEachUninstalledPackageOnce() {
        // The type is written in lower case here and in upper case below, so the service must
        // match it regardless of case.
        push("push_type", "new_app", "title", "T", "extra_data", "{\"packageName\":\"com.x.a\",\"link\":\"http://l/a\"}");
        Intent open = shadowOf(notifications.getNotification(5961).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://l/a", open.getDataString());
        assertTrue(stored(SharedPreferencesStorage.RECEIVED_PUSH_APP_DATA).contains("com.x.a"));
        assertTrue(stored(SharedPreferencesStorage.NEW_APP_DATA).contains("com.x.a"));

        // Clearing the posted notifications makes the zero count below cover only the next two
        // pushes.
        manager.cancelAll();
        // com.x.a was already announced above, so this repeat must post nothing.
        push("push_type", "NEW_APP", "extra_data", "{\"packageName\":\"com.x.a\",\"link\":\"http://l/a\"}");
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.x.b";
        // Registering com.x.b with the shadow package manager makes it count as installed for the
        // service's check.
        shadowOf(app.getPackageManager()).installPackage(installed);
        push("push_type", "NEW_APP", "extra_data", "{\"packageName\":\"com.x.b\",\"link\":\"http://l/b\"}");
        assertEquals(0, notifications.getAllNotifications().size());
        // A package that gets no notification is still recorded as received.
        assertTrue(stored(SharedPreferencesStorage.RECEIVED_PUSH_APP_DATA).contains("com.x.b"));
        assertTrue(stored(SharedPreferencesStorage.NEW_APP_DATA).contains("com.x.a"));
    }

    /** Job 15: a NOTIFICATION push opens MainActivity with its texts and image; any other type, or none, opens the splash. */
    @Test
    public void notificationPushOpensMainActivityElseSplash() {
        // The image path comes from the extra_data JSON, not from a top-level key.
        push("push_type", "NOTIFICATION", "title", "T", "message", "M", "extra_data", "{\"image\":\"/x.png\"}");
        Intent open = opened();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("NOTIFICATION T M /x.png", open.getStringExtra("TYPE") + " " + open.getStringExtra("TITLE") + " "
                + open.getStringExtra("MESSAGE") + " " + open.getStringExtra("IMAGE_URL"));

        // Each push reuses id 5961, so opened() reads the newest one. Malformed JSON must give an
        // empty image URL instead of throwing.
        push("push_type", "notification", "title", "T", "extra_data", "{bad");
        assertEquals("", opened().getStringExtra("IMAGE_URL"));

        // A push with no type at all falls back to the splash screen, just like an unknown type
        // such as PROMO below.
        push("title", "T");
        assertEquals(SplashActivity.class.getName(), opened().getComponent().getClassName());
        push("push_type", "PROMO");
        assertEquals(SplashActivity.class.getName(), opened().getComponent().getClassName());
    }

    /** Job 16: without a FirebaseApp the token update prints the failure and sends nothing. */
    @Test
    public void tokenUpdateWithoutFirebaseSendsNothing() throws Exception {
        // AppServer reads and writes app entries in this file, which is deleted in the finally
        // block.
        Path apps = Files.createTempFile("apps", ".tsv");
        HttpServer server = AppServer.start(8765, apps);
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // tokens is static and outlives each test, so it is emptied before the isEmpty check
            // below.
            AppServer.tokens.clear();
            // The autoflushing stream captures whatever the token update prints as it happens.
            System.setErr(new PrintStream(printed, true));
            FCMManager.updateFCMToken(app);
            // Restoring stderr straight away lets a failed assertion print normally; the finally
            // block restores it again in case the call throws.
            System.setErr(err);
            assertTrue(printed.toString().contains("FirebaseApp"));
            // The wait gives any request sent in the background time to reach the local server
            // before the token list is checked.
            Thread.sleep(500);
            assertTrue(AppServer.tokens.isEmpty());
        } finally {
            System.setErr(err);
            server.stop(0);
            Files.delete(apps);
        }
    }

    /** Rules: the defaults SharedPreferencesStorage gives for unset keys. */
    @Test
    public void storageDefaults() {
        // These values can only be defaults if no earlier code in the same test has written the
        // keys.
        assertEquals(-1, SharedPreferencesStorage.getIntValue(app, SharedPreferencesStorage.LOCALE));
        assertEquals(-1, SharedPreferencesStorage.getIntValue(app, SharedPreferencesStorage.VOICE_TYPE));
        assertEquals(5, SharedPreferencesStorage.getIntValue(app, SharedPreferencesStorage.DICE_NUMBER));
        assertEquals(0, SharedPreferencesStorage.getIntValue(app, SharedPreferencesStorage.RATE_COUNT));
        assertTrue(SharedPreferencesStorage.getBooleanValue(app, SharedPreferencesStorage.SHOW_WELCOME_SCREEN));
        assertEquals(false, SharedPreferencesStorage.getBooleanValue(app, SharedPreferencesStorage.IS_RATE));
        assertEquals("", stored(SharedPreferencesStorage.NEW_APP_DATA));
    }

    /**
     * Arguments alternate key, value, key, value; an odd count throws
     * ArrayIndexOutOfBoundsException on keyValues[i + 1]. The builder's argument is the
     * destination the message API requires and plays no part in the checks.
     */
    private void push(String... keyValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("x@gcm.googleapis.com");
        for (int i = 0; i < keyValues.length; i += 2) {
            message.addData(keyValues[i], keyValues[i + 1]);
        }
        service.onMessageReceived(message.build());
    }

    /**
     * Throws NullPointerException if the last push posted no notification under 5961.
     */
    private Intent opened() {
        return shadowOf(notifications.getNotification(5961).contentIntent).getSavedIntent();
    }

    /**
     * An unset key reads as the empty string, as storageDefaults checks.
     */
    private String stored(String key) {
        return SharedPreferencesStorage.getStringValue(app, key);
    }
}
