/*
 * Turns incoming Firebase data messages into a single system notification, chosen by the
 * push_type, title and message entries of the data map. On Android O and later, the
 * high-importance channel is created on the first push and reused after that. NEW_APP pushes
 * announce an app from extra_data, but only once per package and only when it is not installed;
 * tapping opens the pushed link. NOTIFICATION pushes open MainActivity with the text and an image
 * URL as extras, and any other type opens SplashActivity. Every branch posts under notifyID, so a
 * new push replaces the one still shown.
 */
package com.zallalio.liardice.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zallalio.liardice.R;
import com.zallalio.liardice.activity.MainActivity;
import com.zallalio.liardice.activity.SplashActivity;
import com.zallalio.liardice.storage.SharedPreferencesStorage;
import com.zallalio.liardice.util.PhoneManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService {
    private NotificationManager notificationManager;
    private final String ACTION_NOTIFICATION = "ACTION_NOTIFICATION";
    private static Object blocker = new Object();
    private static final String TAG = "MyFcmListenerService";
    private String notificationChannelName = "NOTIFICATION";
    private String notificationChannelId = "com.zallalio.liardice.NOTIFICATION_CHANNEL";
    /**
     * Shared id for all posts; calling notify with an id that is already shown updates that
     * notification instead of adding a new one.
     */
    private int notifyID = 5961;

    public MyFcmListenerService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Only the data payload is read; a notification block in the message is not looked at
        // here.
        sendNotification(message.getData());
    }

    private void sendNotification(Map<String, String> data) {
        String push_type = data.get("push_type");
        String title = data.get("title");
        String message = data.get("message");

        // The manager is fetched once and cached in the field for the channel setup below.
        if (this.notificationManager == null) {
            this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = notificationManager.getNotificationChannel(notificationChannelId);
            // The channel is created only when it is missing; an existing one keeps its settings,
            // so changing the name or importance here does not affect devices that already have
            // it.
            if (channel == null) {
                channel = new NotificationChannel(this.notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(true);
                notificationManager.createNotificationChannel(channel);
            }
        }


        // A missing push_type takes the last branch, like any other type. Matching ignores case.
        if ("NEW_APP".equalsIgnoreCase(push_type)) {
            // A NEW_APP push without extra_data posts nothing.
            if (data.containsKey("extra_data")) {
                try {
                    JSONObject jsonObject = new JSONObject(data.get("extra_data"));
                    String link = "";
                    // isNull is true both for an absent key and for a JSON null, so either case
                    // leaves the field empty.
                    if (!jsonObject.isNull("link")) {
                        link = jsonObject.getString("link");

                    }
                    String packageName = "";
                    if (!jsonObject.isNull("packageName")) {
                        packageName = jsonObject.getString("packageName");
                    }

                    // The stored value is a comma-joined list of package names already announced;
                    // for example, "" becomes ", com.a" after the first push. Whole entries are
                    // matched, so each package is announced at most once.
                    String receivedPushNewAppData = SharedPreferencesStorage.getStringValue(getApplicationContext(), SharedPreferencesStorage.RECEIVED_PUSH_APP_DATA);
                    // An empty packageName skips the push entirely and is not recorded.
                    if (packageName.length() > 0 && !(receivedPushNewAppData + ",").contains(", " + packageName + ",")) {
                        receivedPushNewAppData = receivedPushNewAppData + ", " + packageName;
                        SharedPreferencesStorage.setStringValue(getApplicationContext(), SharedPreferencesStorage.RECEIVED_PUSH_APP_DATA, receivedPushNewAppData);
                        // The package is recorded before this check, so a package that is already
                        // installed is also marked as announced; a later push for it stays silent
                        // even after the app is removed.
                        if (packageName != null && !PhoneManager.isPackageInstalled(packageName, getApplicationContext())) {

                            // Only the latest announced app is kept; each new one overwrites
                            // NEW_APP_DATA.
                            SharedPreferencesStorage.setStringValue(getApplicationContext(), SharedPreferencesStorage.NEW_APP_DATA, jsonObject.toString());
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            // Tapping sends the ACTION_VIEW intent for the pushed link, so the
                            // system picks the app that handles that URI.
                            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, notificationChannelId)
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setSound(alarmSound)
                                    .setLights(Color.BLUE, 500, 1000)
                                    .setAutoCancel(true)
                                    .setPriority(Notification.PRIORITY_HIGH)

                                    .setContentIntent(pendingIntent);
                            notificationBuilder.setContentTitle(title);
                            notificationBuilder.setContentText(message);
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.notify(notifyID, notificationBuilder.build());


                        }
                    }
                } catch (Exception e) {
                    // Any failure, such as malformed extra_data JSON, is printed and the push is
                    // dropped without a notification.
                    e.printStackTrace();
                }

            }
        } else if ("NOTIFICATION".equalsIgnoreCase(push_type)) {
            String imageUrl = "";
            if (data.containsKey("extra_data")) {
                try {
                    JSONObject jsonObject = new JSONObject(data.get("extra_data"));
                    if (!jsonObject.isNull("image")) {
                        imageUrl = jsonObject.getString("image");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // These flags start MainActivity in a fresh task, clearing the app's existing task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The time suffix makes each intent's action differ, and intents that differ in action
            // do not match. Each push therefore gets its own PendingIntent, instead of
            // FLAG_UPDATE_CURRENT overwriting the extras of an earlier one.
            intent.setAction(ACTION_NOTIFICATION + System.currentTimeMillis());
            // The raw push_type, title, message and image URL are handed to MainActivity as
            // extras.
            intent.putExtra("TYPE", push_type);
            intent.putExtra("TITLE", title);
            intent.putExtra("MESSAGE", message);
            intent.putExtra("IMAGE_URL", imageUrl);
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, notificationChannelId)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setSound(alarmSound)
                    .setLights(Color.BLUE, 500, 1000)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH)

                    .setContentIntent(pendingIntent);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(message);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notifyID, notificationBuilder.build());

        } else {
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(ACTION_NOTIFICATION + System.currentTimeMillis());
            intent.putExtra("PUSH_TYPE", push_type);
            // This branch shows no pushed text: the extra title is the app name, and no content
            // title or text is set on the notification.
            intent.putExtra("TITLE", getString(R.string.app_name));
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, notificationChannelId)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setSound(alarmSound)
                    .setLights(Color.GREEN, 500, 1000)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Uses the same notifyID as the other branches, so this replaces any notification
            // already shown.
            notificationManager.notify(notifyID, notificationBuilder.build());

        }

    }
}
