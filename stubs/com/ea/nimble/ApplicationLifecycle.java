// Stand-in for the Nimble SDK (a closed SDK that no registry serves): the SDK's side of the app's
// lifecycle. The first create in a process starts the SDK; as its identity server can't be had,
// the ids are made on the device and the startup is announced the way the SDK does it.
package com.ea.nimble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.UUID;

public class ApplicationLifecycle {
    static final String SYNERGY_ID = "synergyId";
    static final String ANONYMOUS_SYNERGY_ID = "anonymousSynergyId";
    static final String DEVICE_ID = "deviceId";
    private static final String LOG_TAG = "Nimble";

    private static volatile boolean inForeground = false;

    public static synchronized void onActivityCreate(Bundle savedInstanceState, Activity activity) {
        log("onActivityCreate", activity);
        Context application = activity.getApplicationContext();
        if (Base.context == application) {
            return;
        }
        Base.context = application;
        SharedPreferences preferences = Base.preferences();
        if (!preferences.contains(DEVICE_ID)) {
            preferences.edit().putString(DEVICE_ID, UUID.randomUUID().toString()).apply();
        }
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(application);
        broadcasts.sendBroadcast(new Intent("nimble.notification.componentIndependentSetupFinished"));
        broadcasts.sendBroadcast(new Intent("nimble.pushtng.componentSetupComplete"));
        assignId(broadcasts, SYNERGY_ID, "nimble.synergyidmanager.notification.synergy_id_changed");
        assignId(broadcasts, ANONYMOUS_SYNERGY_ID, "nimble.synergyidmanager.notification.anonymous_synergy_id_changed");
        broadcasts.sendBroadcast(new Intent("nimble.environment.notification.startup_requests_finished"));
    }

    private static void assignId(LocalBroadcastManager broadcasts, String key, String action) {
        SharedPreferences preferences = Base.preferences();
        if (preferences.contains(key)) {
            return;
        }
        String id = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 10000000000L));
        preferences.edit().putString(key, id).apply();
        broadcasts.sendBroadcast(new Intent(action).putExtra("previousSynergyId", "").putExtra("currentSynergyId", id));
    }

    public static boolean isInForeground() {
        return inForeground;
    }

    public static void onActivityStart(Activity activity) {
        log("onActivityStart", activity);
    }

    public static void onActivityRestart(Activity activity) {
        log("onActivityRestart", activity);
    }

    public static void onActivityResume(Activity activity) {
        inForeground = true;
        log("onActivityResume", activity);
    }

    public static void onActivityPause(Activity activity) {
        inForeground = false;
        log("onActivityPause", activity);
    }

    public static void onActivityStop(Activity activity) {
        log("onActivityStop", activity);
    }

    public static void onActivityDestroy(Activity activity) {
        log("onActivityDestroy", activity);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        log("onActivityResult " + requestCode + " " + resultCode, activity);
    }

    private static void log(String event, Activity activity) {
        Log.i(LOG_TAG, event + ": " + activity.getClass().getSimpleName());
    }
}
