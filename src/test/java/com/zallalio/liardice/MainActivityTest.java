/*
 * Runs MainActivity under Robolectric and drives it through its views, menu and back handling:
 * lifting the dice cup, choosing how many dice to show, switching the language, closing the drawer
 * and exiting, and showing a notification. The helpers open each dialog by clicking, then fetch
 * the most recently shown AlertDialog, so they only return the right dialog when the click itself
 * shows one. Within one test, shared preferences written by one launched activity are read by the
 * next, which is how the dice-count and language tests check that a choice is kept.
 */
package com.zallalio.liardice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.zallalio.liardice.activity.MainActivity;
import com.zallalio.liardice.storage.SharedPreferencesStorage;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * shownDice relies on this order matching the dice row, because it requires the visible dice
     * to come first.
     */
    private static final int[] DICE = {R.id.img_dice_one, R.id.img_dice_two, R.id.img_dice_three, R.id.img_dice_four,
            R.id.img_dice_five, R.id.img_dice_six, R.id.img_dice_seven, R.id.img_dice_eight, R.id.img_dice_nine, R.id.img_dice_ten};

    private static MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Counts the visible dice and requires them to form an unbroken run from the first one, with
     * every other die GONE rather than INVISIBLE. If dice 0–2 are shown it returns 3; if die 3
     * were shown after a hidden die 2, assertEquals(3, 2) would fail.
     */
    private static int shownDice(MainActivity a) {
        int n = 0;
        for (int i = 0; i < DICE.length; i++) {
            if (a.findViewById(DICE[i]).getVisibility() == View.VISIBLE) {
                assertEquals(i, n++);
            } else {
                assertEquals(View.GONE, a.findViewById(DICE[i]).getVisibility());
            }
        }
        return n;
    }

    /**
     * getLatestAlertDialog returns an earlier dialog, or null, if the click shows none.
     */
    private static AlertDialog openDiceDialog(MainActivity a) {
        a.findViewById(R.id.dice_settings).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static AlertDialog openLanguageDialog(MainActivity a) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_locale, 0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Runs the drawer's slide: Robolectric does not draw, so its computeScroll is called here. */
    private static void settle(DrawerLayout d) {
        // Twenty 50 ms steps advance the fake clock by one second, and after each step
        // computeScroll moves the drawer's slide forward. The final idle then runs anything still
        // posted.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            d.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 3: a tap lifts the cup above the dice, a second tap puts it back at the bottom. */
    @Test
    public void tapTogglesCupPosition() {
        MainActivity a = launch(null);
        View cup = a.findViewById(R.id.dice_cup_layout);
        a.findViewById(R.id.ic_dice_cup).performClick();
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) cup.getLayoutParams();
        // The ABOVE rule holds the id of its anchor view, while 0 means a rule is not set.
        assertEquals(R.id.dice_layout, p.getRules()[RelativeLayout.ABOVE]);
        assertEquals(0, p.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(0, p.bottomMargin);
        a.findViewById(R.id.ic_dice_cup).performClick();
        p = (RelativeLayout.LayoutParams) cup.getLayoutParams();
        assertEquals(0, p.getRules()[RelativeLayout.ABOVE]);
        // RelativeLayout.TRUE is the value a yes/no rule such as ALIGN_PARENT_BOTTOM holds when it
        // is on.
        assertEquals(RelativeLayout.TRUE, p.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        // Layout params hold raw pixels, so the cup sits 20 px above the bottom when it is down.
        assertEquals(20, p.bottomMargin);
    }

    /** Job 4: the dice count dialog stores the choice, shows that many dice, and a new launch keeps it. */
    @Test
    public void diceCountIsChosenAndKept() {
        MainActivity a = launch(null);
        AlertDialog d = openDiceDialog(a);
        // Five is preselected because that is the stored default when nothing has been chosen.
        assertTrue(((RadioButton) d.findViewById(R.id.radio_five)).isChecked());
        ((RadioButton) d.findViewById(R.id.radio_three)).setChecked(true);
        d.findViewById(R.id.ok_btn).performClick();
        assertFalse(d.isShowing());
        assertEquals(3, SharedPreferencesStorage.getIntValue(a, SharedPreferencesStorage.DICE_NUMBER));
        assertEquals(3, shownDice(a));

        // This is a new activity instance, so it can only show three dice by reading the stored
        // value.
        MainActivity b = launch(null);
        assertEquals(3, shownDice(b));
        assertTrue(((RadioButton) openDiceDialog(b).findViewById(R.id.radio_three)).isChecked());
    }

    /** Job 5: choosing Chinese stores it and relaunches in Chinese; choosing the current language only closes. */
    @Test
    public void languageChoiceRelaunchesInChinese() {
        Context app = RuntimeEnvironment.getApplication();
        MainActivity a = launch(null);
        openLanguageDialog(a).findViewById(R.id.btn_chinese).performClick();
        // Chinese is stored as 1, while an unset locale reads as -1 (see
        // PushTest.storageDefaults).
        assertEquals(1, SharedPreferencesStorage.getIntValue(app, SharedPreferencesStorage.LOCALE));
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        // filterEquals compares action, data, type, component and categories but not extras. This
        // means the relaunch targets the same screen in the same way.
        assertTrue(next.filterEquals(a.getIntent()));

        // The expected Chinese title comes from a context configured for Simplified Chinese. The
        // next check makes sure it differs from the current title, so the title check on the
        // relaunched activity really proves the switch.
        Configuration c = new Configuration(app.getResources().getConfiguration());
        c.setLocale(Locale.SIMPLIFIED_CHINESE);
        String zh = app.createConfigurationContext(c).getString(R.string.app_name);
        assertNotEquals(app.getString(R.string.app_name), zh);
        MainActivity b = launch(next);
        assertEquals(zh, ((TextView) b.findViewById(R.id.title)).getText().toString());

        // Chinese is now the current language, so choosing it again must only dismiss the dialog,
        // without finishing or starting an activity.
        AlertDialog d = openLanguageDialog(b);
        d.findViewById(R.id.btn_chinese).performClick();
        assertFalse(d.isShowing());
        assertFalse(b.isFinishing());
        assertNull(shadowOf(b).getNextStartedActivity());
    }

    /** Job 9: back closes an open drawer; otherwise it needs two presses within 2 s (wall clock) to exit. */
    @Test
    public void backClosesDrawerThenNeedsTwoPresses() throws Exception {
        MainActivity a = launch(null);
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // openDrawer animates, so isDrawerOpen stays false until settle has run the slide.
        drawer.openDrawer(GravityCompat.START);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        a.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // No toast here shows that the back press that closed the drawer was not counted as the
        // first exit press.
        assertNull(ShadowToast.getTextOfLatestToast());

        a.onBackPressed();
        assertEquals(a.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // 2100 ms is 100 ms past the 2 s window, so the next press counts as a new first press and
        // shows the toast again; that is why two toasts are expected.
        Thread.sleep(2100);
        a.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(a.isFinishing());
        // This press falls within 2 s of the previous one, so the activity finishes.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /** Job 10: a notification launch shows its title and message in the info dialog, closed by OK. */
    @Test
    public void notificationLaunchShowsInfoDialog() {
        // No image extra is given, which is why the image view is expected to be GONE; the cancel
        // button is hidden for this kind of dialog.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("TYPE", "NOTIFICATION").putExtra("TITLE", "Hi").putExtra("MESSAGE", "News");
        MainActivity a = launch(intent);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals("Hi", ((TextView) d.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("News", ((TextView) d.findViewById(R.id.notification_message)).getText().toString());
        assertEquals(a.getString(R.string.ok), ((TextView) d.findViewById(R.id.positive_txt)).getText().toString());
        assertEquals(View.GONE, d.findViewById(R.id.notification_img).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.cancel_btn).getVisibility());
        // notification_btn is the tappable OK area that holds positive_txt.
        d.findViewById(R.id.notification_btn).performClick();
        assertFalse(d.isShowing());
    }
}
