/*
 * Robolectric tests of MainActivity's drawer items and of the dialogs it may show at launch. Each
 * test sets up stored preferences through SharedPreferencesStorage and launches one or more
 * activities that share them. It then checks dialogs and started intents through Robolectric's
 * shadows. poll waits for results that arrive later, and the package check is answered by a local
 * AppServer that reads a tab-separated file.
 */
package com.zallalio.liardice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;
import com.zallalio.liardice.activity.MainActivity;
import com.zallalio.liardice.server.AppServer;
import com.zallalio.liardice.storage.SharedPreferencesStorage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawerAndDialogsTest {
    /**
     * The application context, used for preferences and for the expected strings.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each call creates and resumes a new MainActivity; earlier ones are never destroyed.
     */
    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Each round sleeps 50 ms and idles the main looper, until done holds or ms have passed. It
     * then tests once more, so a result that arrives right at the deadline still counts; 5000 ms
     * allows about 100 rounds.
     */
    private static boolean poll(BooleanSupplier done, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    /**
     * Depth-first search for a TextView whose whole text equals text; a partial match does not
     * count.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static void assertView(Intent intent, String uri) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    /** Job 6: the drawer's share item sends the cached feature image and the share text through a chooser. */
    @Test
    public void shareSendsCachedImageThroughChooser() throws Exception {
        MainActivity activity = launch();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_share, 0);
        View loading = activity.findViewById(R.id.loading_view);
        // Waits up to five seconds for a started activity and a hidden loading view.
        assertTrue(poll(() -> shadowOf(activity).peekNextStartedActivity() != null && loading.getVisibility() == View.GONE, 5000));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://com.zallalio.liardice.fileprovider/images/image.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The expected text is share_message formatted with the app name.
        assertEquals(String.format(context.getString(R.string.share_message), context.getString(R.string.app_name)), send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(new File(activity.getCacheDir(), "images/image.jpg").length() > 0);
    }

    /** Job 7: the drawer's rate item opens the store link. */
    @Test
    public void rateItemOpensStoreLink() {
        MainActivity activity = launch();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_rate, 0);
        assertView(shadowOf(activity).getNextStartedActivity(), context.getString(R.string.googleplay_app_link));
    }

    /** Job 8: the rate prompt waits two launches; Not now restarts the count, Rate opens the market and ends it. */
    @Test
    public void ratePromptOnThirdLaunch() throws Exception {
        // The first and second launches show no dialog and raise RATE_COUNT to 1 and then 2; the
        // third launch shows the prompt.
        for (int i = 1; i <= 2; i++) {
            launch();
            assertNull(ShadowDialog.getLatestDialog());
            assertEquals(i, SharedPreferencesStorage.getIntValue(context, "RATE_COUNT"));
        }
        launch();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(hasText(dialog.getView(), context.getString(R.string.would_you_like_to_leave_your_feedback_on_google_play)));
        // Not now puts the count back to 0 and leaves IS_RATE false.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(0, SharedPreferencesStorage.getIntValue(context, "RATE_COUNT"));
        assertFalse(SharedPreferencesStorage.getBooleanValue(context, "IS_RATE"));

        // A count of 2 makes the next launch prompt again without two more launches.
        SharedPreferencesStorage.setIntValue(context, "RATE_COUNT", 2);
        MainActivity activity = launch();
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(SharedPreferencesStorage.getBooleanValue(context, "IS_RATE"));
        assertView(shadowOf(activity).getNextStartedActivity(), "market://details?id=com.zallalio.liardice");
        // Once IS_RATE is set, a launch shows no new dialog, so the latest dialog is still the old
        // one.
        launch();
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    /** Job 11: a stored announcement shows at launch; Download opens its link, either button clears it. */
    @Test
    public void newAppAnnouncement() {
        // Setting IS_RATE first keeps the rate prompt away, so any dialog seen here comes from the
        // announcement.
        SharedPreferencesStorage.setBooleanValue(context, "IS_RATE", true);
        String noTitle = "{\"message\":\"M\",\"link\":\"https://example.com/app\"}";
        SharedPreferencesStorage.setStringValue(context, "NEW_APP_DATA", noTitle);
        launch();
        // Data without a title shows no dialog and stays stored unchanged.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(noTitle, SharedPreferencesStorage.getStringValue(context, "NEW_APP_DATA"));

        String data = "{\"title\":\"New game\",\"message\":\"Try it\",\"link\":\"https://example.com/app\"}";
        SharedPreferencesStorage.setStringValue(context, "NEW_APP_DATA", data);
        MainActivity activity = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New game", ((TextView) dialog.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("Try it", ((TextView) dialog.findViewById(R.id.notification_message)).getText().toString());
        assertEquals(context.getString(R.string.download), ((TextView) dialog.findViewById(R.id.positive_txt)).getText().toString());
        assertEquals(context.getString(R.string.later), ((TextView) dialog.findViewById(R.id.negative_txt)).getText().toString());
        // Download opens the link, stores an empty string and dismisses the dialog.
        dialog.findViewById(R.id.notification_btn).performClick();
        assertView(shadowOf(activity).getNextStartedActivity(), "https://example.com/app");
        assertEquals("", SharedPreferencesStorage.getStringValue(context, "NEW_APP_DATA"));
        assertFalse(dialog.isShowing());

        SharedPreferencesStorage.setStringValue(context, "NEW_APP_DATA", data);
        activity = launch();
        // The cancel button starts nothing but still clears the stored data.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cancel_btn).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", SharedPreferencesStorage.getStringValue(context, "NEW_APP_DATA"));
    }

    /** Job 12: the download prompt appears only when the server says this package moved to a url. */
    @Test
    public void packageCheckOffersMovedApp() throws Exception {
        SharedPreferencesStorage.setBooleanValue(context, "IS_RATE", true);
        // True once the latest dialog is a MaterialDialog, the type of the download prompt.
        BooleanSupplier shown = () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog;
        launch();
        // Before any AppServer is started, no prompt appears within 1.5 seconds.
        assertFalse(poll(shown, 1500));

        Path apps = Files.createTempFile("apps", ".tsv");
        // Each row holds, separated by tabs, this package, the package it maps to and a link.
        // Mapping to itself must give no prompt.
        Files.writeString(apps, "com.zallalio.liardice\tcom.zallalio.liardice\thttps://example.com/same\n");
        HttpServer server = AppServer.start(8765, apps);
        try {
            launch();
            assertFalse(poll(shown, 1500));
        } finally {
            // Stopped at once, so the same port can be bound again below.
            server.stop(0);
        }

        Files.writeString(apps, "com.zallalio.liardice\tcom.zallalio.newdice\thttps://example.com/newdice\n");
        server = AppServer.start(8765, apps);
        try {
            MainActivity activity = launch();
            // A different package brings up the prompt, and its positive button opens the row's
            // link.
            assertTrue(poll(shown, 5000));
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            assertView(shadowOf(activity).getNextStartedActivity(), "https://example.com/newdice");
        } finally {
            server.stop(0);
            Files.delete(apps);
        }
    }
}
