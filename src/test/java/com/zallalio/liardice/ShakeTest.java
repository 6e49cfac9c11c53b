/*
 * Checks the shake-to-roll flow by sending accelerometer events to the listeners of the shadow
 * SensorManager and moving the main looper's clock forward by hand. With the Choreographer paused,
 * animation frames advance only with that clock. MyMediaPlayer keeps its player in a static field,
 * so setUp and tearDown stop it, and player() reads that field by reflection. setUp also gives
 * every media source a 3000 ms duration, so the shadow player accepts it, and adds the
 * accelerometer that getDefaultSensor must return.
 */
package com.zallalio.liardice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zallalio.liardice.activity.MainActivity;
import com.zallalio.liardice.mvvm.viewmodel.MainViewModel;
import com.zallalio.liardice.util.DiceUtil;
import com.zallalio.liardice.util.MyMediaPlayer;
import com.zallalio.liardice.util.ShakeSensorManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShakeTest {
    /**
     * Maps a rolled face k to the drawable suffix at index k - 1, so face 3 gives ic_dice_three.
     */
    private static final String[] FACES = {"one", "two", "three", "four", "five", "six"};
    private final Context app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);

    @Before
    public void setUp() {
        MyMediaPlayer.stop();
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    @After
    public void tearDown() {
        MyMediaPlayer.stop();
    }

    /** Job 2: a shake swings the cup with looped sound, then shows the rolled faces. */
    @Test
    public void shakeRollsDice() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        View cup = a.findViewById(R.id.ic_dice_cup);
        View cupLayout = a.findViewById(R.id.dice_cup_layout);
        // The cup is lifted first so that the shake can be seen putting it back at the bottom.
        cup.performClick();
        assertEquals(0, rule(cupLayout));
        // An x value of 30 triggers a shake, while 25 does not (see rollAndShakeRules).
        shake(0, 30);
        assertEquals(RelativeLayout.TRUE, rule(cupLayout));
        idle(100);
        assertNotEquals(0f, cup.getRotation(), 0f);
        assertTrue(player().isPlaying());
        assertTrue(player().isLooping());
        // mainViewModel is private, so it is read by reflection; the roll object is captured
        // before the second shake.
        MainViewModel vm = ReflectionHelpers.getField(a, "mainViewModel");
        JSONObject roll = vm.jsonObject;
        // At 600 ms the sensor's 500 ms gap has passed, yet jsonObject must stay the same object,
        // so this shake must not replace the roll under way.
        shake(600, 30);
        assertSame(roll, vm.jsonObject);
        idle(3000);
        // diceResult holds the faces separated by commas, in the same order as the children of
        // dice_layout.
        String[] faces = roll.getString("diceResult").split(",");
        ViewGroup dice = a.findViewById(R.id.dice_layout);
        for (int i = 0; i < dice.getChildCount(); i++) {
            ImageView die = (ImageView) dice.getChildAt(i);
            if (die.getVisibility() == View.VISIBLE) {
                // getIdentifier turns the drawable name into its resource id, which is compared
                // with the id the shown drawable was created from.
                int id = a.getResources().getIdentifier("ic_dice_" + FACES[Integer.parseInt(faces[i]) - 1], "drawable", a.getPackageName());
                assertEquals(id, shadowOf(die.getDrawable()).getCreatedFromResId());
            }
        }
        assertNull(player());
        assertEquals(0f, cup.getRotation(), 0f);
        // Finishing the lifecycle unregisters the sensor and ends the sound before the next test.
        c.pause().stop().destroy();
    }

    /** Job 17: pausing pauses the shake sound, resuming continues it, destroying stops it and the sensor. */
    @Test
    public void pauseResumeDestroy() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        shake(0, 30);
        idle(200);
        MediaPlayer p = player();
        c.pause();
        assertFalse(p.isPlaying());
        // 200 ms of playback has run, so the position saved on pause is above zero. Resume must
        // seek back to exactly that position.
        int pos = ReflectionHelpers.getField(c.get(), "mediaPlayerPosition");
        assertTrue(pos > 0);
        c.resume();
        assertTrue(p.isPlaying());
        assertEquals(pos, p.getCurrentPosition());
        c.pause().stop().destroy();
        assertNull(player());
        // An empty listener list shows the activity unregistered from the accelerometer when
        // destroyed.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    /** Rules: DiceUtil rolls n faces 1..6, each as often; ShakeSensorManager's threshold and 500 ms pause. */
    @Test
    public void rollAndShakeRules() throws Exception {
        // Zero dice gives an empty string rather than an error.
        assertEquals("", DiceUtil.getDiceNumber(0).getString("diceResult"));
        String[] roll = DiceUtil.getDiceNumber(6000).getString("diceResult").split(",");
        assertEquals(6000, roll.length);
        // The sorted set prints exactly the six faces, so no value outside 1..6 was rolled.
        assertEquals("[1, 2, 3, 4, 5, 6]", new TreeSet<>(Arrays.asList(roll)).toString());
        for (String face : new TreeSet<>(Arrays.asList(roll))) {
            // Each face is expected 1000 times, and the tolerance of 200 accepts 800–1200. One
            // standard deviation is about 29 (the square root of 6000·1/6·5/6), so 200 is roughly
            // seven of them.
            assertEquals(1000, Collections.frequency(Arrays.asList(roll), face), 200);
        }
        // A one-element array lets the lambda change the count.
        int[] n = {0};
        ShakeSensorManager s = new ShakeSensorManager(app);
        s.setOnShakeListener(() -> n[0]++);
        s.start();
        shake(0, 25);
        assertEquals(0, n[0]);
        // The shake at 1000 ms counts, the one at 1400 ms falls inside the 500 ms gap, and the one
        // at 1500 ms, exactly 500 ms later, counts again.
        shake(1000, 30);
        shake(1400, 30);
        assertEquals(1, n[0]);
        shake(1500, 30);
        assertEquals(2, n[0]);
        s.stop();
    }

    /** Rules: MyMediaPlayer's error paths. */
    @Test
    public void mediaPlayerErrorPaths() {
        // With no player, pause returns 0 and resume creates nothing.
        assertEquals(0, MyMediaPlayer.pause());
        MyMediaPlayer.resume(100);
        assertNull(player());
        // An unknown sound name still creates a player, which would otherwise make
        // player().isPlaying() throw, but it does not play.
        MyMediaPlayer.play(app, "OTHER");
        assertFalse(player().isPlaying());
        MyMediaPlayer.stop();
        MyMediaPlayer.play(app, "SHAKE");
        // EMULATE makes calls on the released player fail as a real MediaPlayer would, instead of
        // being accepted silently. stop() must still clear the static field.
        shadowOf(player()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        player().release();
        MyMediaPlayer.stop();
        assertNull(player());
    }

    /**
     * Sensor timestamps are in nanoseconds, so ms × 1,000,000; only the x axis carries the value.
     */
    private void shake(long ms, float x) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{x, 0, 0}).setTimestamp(ms * 1000000L).build());
    }

    /**
     * Returns RelativeLayout.TRUE when the cup is at the bottom and 0 when the rule is unset.
     */
    private static int rule(View v) {
        return ((RelativeLayout.LayoutParams) v.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM];
    }

    /**
     * Advances the clock in 20 ms steps, rounding up, so idle(30) runs two steps (40 ms).
     */
    private static void idle(long ms) {
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Returns null when MyMediaPlayer holds no player.
     */
    private static MediaPlayer player() {
        return ReflectionHelpers.getStaticField(MyMediaPlayer.class, "mediaPlayer");
    }
}
