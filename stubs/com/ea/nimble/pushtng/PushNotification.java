// Stand-in for the Nimble SDK (a closed SDK that no registry serves). The push server can't be
// had: a registration is made on the device from its input, and fails without a network.
package com.ea.nimble.pushtng;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ea.eadp.pushnotification.listeners.IPushListener;
import com.ea.nimble.Base;
import com.ea.nimble.SynergyEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotification {
    private static final PushNotification component = new PushNotification();

    public static PushNotification getComponent() {
        return component;
    }

    public void startWithDefaults(final String userId, final Date dateOfBirth, final IPushListener listener) {
        new Thread(new Runnable() {
            public void run() {
                ConnectivityManager connectivity = (ConnectivityManager) Base.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo network = connectivity.getActiveNetworkInfo();
                if (network == null || !network.isConnected()) {
                    listener.onConnectionError(0, "No network connection");
                    return;
                }
                try {
                    JSONObject registration = new JSONObject();
                    registration.put("userId", userId);
                    registration.put("dateOfBirth", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(dateOfBirth));
                    registration.put("deviceId", SynergyEnvironment.getComponent().getEADeviceId());
                    listener.onRegistrationSuccess(200, registration.toString());
                } catch (JSONException e) {
                    listener.onConnectionError(0, e.toString());
                }
            }
        }).start();
    }
}
