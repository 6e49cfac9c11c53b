package com.zallalio.liardice.io;

import android.content.Context;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

/**
 * Registers this install's Firebase Messaging token with the app's server.
 */
public class FCMManager {

    /**
     * Fetches the token and, once it arrives, posts it with the package id and "android" on a
     * worker thread. Without a configured FirebaseApp, getInstance throws: the failure is printed
     * and nothing is sent. A failed send is printed too.
     */
    public static void updateFCMToken(final Context context) {
        try {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(final InstanceIdResult instanceIdResult) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            InternetConnection internetConnection = null;
                            try {
                                String data = "token=" + instanceIdResult.getToken() + "&packageId=" + context.getPackageName() + "&os=android";
                                internetConnection = new InternetConnection("/servlet/AppUpdateFCMTokenServlet", 0);
                                internetConnection.basicSendResponse(context, data);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    if (internetConnection != null) {
                                        internetConnection.disconnect();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
