/*
 * Rolls the dice and runs the shake effect for the main screen, and maps die faces to drawables.
 * shakeCup stores a fresh roll in jsonObject first, then starts a swing animation and the looping
 * shake sound. A timer of shakeTime ms later stops both, posts a SyncDataEvent on the EventBus and
 * clears the activity's isShake flag. getDiceImg looks up a face image by resource name.
 */
package com.zallalio.liardice.mvvm.viewmodel;

import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.view.View;

import androidx.databinding.BaseObservable;

import com.github.florent37.viewanimator.ViewAnimator;
import com.zallalio.liardice.activity.MainActivity;
import com.zallalio.liardice.storage.SharedPreferencesStorage;
import com.zallalio.liardice.util.DiceUtil;
import com.zallalio.liardice.util.MyMediaPlayer;
import com.zallalio.liardice.util.SyncDataEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MainViewModel extends BaseObservable {
    public JSONObject jsonObject;
    private MainActivity activity;
    /**
     * Length of the shake in milliseconds; the animation and the sound run until this timer ends,
     * not on their own schedule.
     */
    private int shakeTime = 3000;

    public MainViewModel(MainActivity activity) {
        this.activity = activity;
        this.jsonObject = new JSONObject();
    }

    public void shakeCup(View view) {
        // The roll size comes from DICE_NUMBER, which reads 5 when never set, so a fresh install
        // rolls five dice.
        this.jsonObject = DiceUtil.getDiceNumber(SharedPreferencesStorage.getIntValue(this.activity, SharedPreferencesStorage.DICE_NUMBER));
        ViewAnimator viewAnimator = ViewAnimator.animate(view).swing().duration(500).repeatCount(6).start();
        MyMediaPlayer.play(this.activity, "SHAKE");
        new CountDownTimer(this.shakeTime, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                MyMediaPlayer.stop();
                viewAnimator.cancel();
                EventBus.getDefault().post(new SyncDataEvent("SHAKE", "isFinish"));
                activity.isShake = false;
            }
        }.start();
    }

    public Drawable getDiceImg(int imgNumber) {
        String imgName = "";
        switch (imgNumber) {
            case 1:
                imgName = "ic_dice_one";
                break;
            case 2:
                imgName = "ic_dice_two";
                break;
            case 3:
                imgName = "ic_dice_three";
                break;
            case 4:
                imgName = "ic_dice_four";
                break;
            case 5:
                imgName = "ic_dice_five";
                break;
            case 6:
                imgName = "ic_dice_six";
                break;
            default:
                break;
        }

        // Faces outside 1 to 6 leave the name empty, so no drawable id is found for them.
        int drawableResourceId = this.activity.getResources().getIdentifier(imgName, "drawable", this.activity.getPackageName());
        return this.activity.getResources().getDrawable(drawableResourceId);
    }
}
