/*
 * Asks the package manager for the app's launcher intent and runs the activity it names through
 * Robolectric's create–start–resume lifecycle. It then takes the intent that activity started,
 * checks that it targets MainActivity, and builds MainActivity from that same intent. Finally it
 * checks the title text and counts the visible dice in the dice row.
 */
package com.zallalio.liardice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallalio.liardice.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its users do: the launcher entry of the manifest, then what it opens. The
 * README's start command runs this test.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherOpensMainActivityWithTitleAndDefaultDice() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the manifest's launcher entry rather than a fixed name; asSubclass
        // makes a non-Activity entry fail here, and setup() runs the lifecycle far enough for the
        // first activity to start the next one.
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(context.getString(R.string.app_name), ((TextView) main.findViewById(R.id.title)).getText().toString());
        ViewGroup dice = main.findViewById(R.id.dice_layout);
        int shown = 0;
        for (int i = 0; i < dice.getChildCount(); i++) {
            shown += dice.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        // Five is the dice count the app uses when none is stored, as PushTest.storageDefaults
        // checks.
        assertEquals(5, shown);
    }
}
