package com.ea.cordova.nimble;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ea.nimble.pushtng.NimblePushTNGIntentService;

/**
 * Handles Push Notifications received by the application.
 */
public class CustomNimblePushTNGIntentService extends NimblePushTNGIntentService {

    protected static final String LOG_TAG = "CordovaNimble";

    /**
     * Interface for Integer Flags that are send in the "ensEvents" key in the
     * PN payload to enable or disable the sending of ENS events for that
     * particular push notification.
     */
    public interface EnsEventFlags {
        public static final int ALL_DISABLED = 0;
        public static final int CLICK_ENABLED = 1;
        public static final int RECEIVED_ENABLED = 1 << 1;
        /**
         * Bit flags that combine with OR: CLICK_ENABLED is 1, RECEIVED_ENABLED is 2, so
         * ALL_ENABLED is 3 and ALL_DISABLED is 0.
         */
        public static final int ALL_ENABLED = CLICK_ENABLED | RECEIVED_ENABLED;
    }

    /**
     * Interface to provide convenience access to well known intent extra keys
     */
    public interface PushIntentExtraKeys {
        //The message to display to the user
        static final String ALERT = "alert";
        //collapseKey for the notification
        static final String COLLAPSE_KEY = "collapse_key";
        //Push Identifier for this push notification
        static final String PUSH_ID = "pushId";
        //Optional deep link URL
        static final String DEEP_LINK_URL = "deepLinkUrl";
        //Optional flag indicating whether events for this push should be enabled or not
        static final String ENS_EVENTS = "ensEvents";
        //Optional Message ID indicating type of PN
        static final String PN_TYPE = "pnType";
    }

    @Override
    protected void onHandleMessage(Intent gcmIntent) {
        Bundle payload = gcmIntent.getExtras();
        Log.i(LOG_TAG, "Message received: " + payload.toString());

        String msg = payload.getString(PushIntentExtraKeys.ALERT);
        // The collapse key is the alert's hashCode written as decimal text, so identical alert
        // text always yields the same key. A payload without an alert gets no collapse key.
        String collapse_key = msg != null ? msg.hashCode() + "" : null;
        payload.putString(PushIntentExtraKeys.COLLAPSE_KEY, collapse_key);

        if ( displayNotification( payload ) ) {
            postNotificationOverride(getApplicationContext(),payload);
        }

        String ensEventsFlagStr = payload.getString(PushIntentExtraKeys.ENS_EVENTS);
        if ( ensEventsFlagStr != null ) {
            try {
                Integer.parseInt(ensEventsFlagStr);
            } catch (NumberFormatException e) {
                Log.w(LOG_TAG,"ensEvents flag found but not parseable as integer");
            }
        }
    }

    @SuppressLint("InlinedApi")
    private void postNotificationOverride(Context context, Bundle payload){

        // Need to forward this intent onto our Main or Base Activity Class
        // To do that we create a ordered broadcasts
        Intent forwardIntent = new Intent("com.ea.eadp.pushnotification.FORWARD_AS_ORDERED_BROADCAST");
        // FLAG_INCLUDE_STOPPED_PACKAGES exists only from API 12, hence the version check and the
        // InlinedApi suppression. It lets the broadcast reach an app that is in the stopped state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            forwardIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        forwardIntent.putExtras(payload);

        // Check whether the Activity is running
        // If it is, send the broadcast and bail out
        if (isInForeground()) {
            // While the app is in the foreground no notification is posted; the payload goes
            // straight to the running app as a broadcast.
            sendBroadcast(forwardIntent);
        } else {
            int pushId = 0;
            String strPushId = payload.getString(PushIntentExtraKeys.PUSH_ID);
            if (strPushId != null) {
                pushId = strPushId.hashCode();
            }
            // The pushId hash is the request code, so pushes with different ids keep separate
            // PendingIntents. Pushes without a pushId all use code 0 and share one PendingIntent,
            // which FLAG_UPDATE_CURRENT refills with the newest extras.
            PendingIntent contentIntent = PendingIntent.getBroadcast(context, pushId, forwardIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
            notification.setContentIntent(contentIntent);
            customizeNotification(notification, payload);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            String collapsePN = payload.getString(PushIntentExtraKeys.COLLAPSE_KEY);
            if ((collapsePN == null) || (collapsePN.equalsIgnoreCase("do_not_collapse"))) {
                notificationManager.notify(pushId, notification.build());
            } else {
                // A tag plus the fixed id 0 means a new push with the same tag replaces the one
                // already shown. Two pushes whose alerts both read "Sale" hash to one tag, so only
                // the later one stays visible.
                notificationManager.notify(collapsePN, 0, notification.build());
            }
        }
     }

    /**
     * Customizes the Push notification (for example, icon and title)
     *
     * @param notification    The {@link NotificationCompat.Builder} that can be used for building, customizing
     *                        your notification
     */
    @Override
    protected void customizeNotification(NotificationCompat.Builder notification,
    		Bundle payload) {

        String msg = payload.getString(PushIntentExtraKeys.ALERT);

        Resources resources = getApplicationContext().getResources();
        String appPackageName = getApplicationContext().getPackageName();
        // getIdentifier returns 0 when no resource has that name, and getString(0) then throws, so
        // the app must define a string named "app_name".
        String app_name = resources.getString( resources.getIdentifier("app_name", "string", appPackageName));

        // Notification Settings
        try {
            // The drawable "ic_notification" is looked up by name in the app's own package.
            notification.setSmallIcon(resources.getIdentifier("ic_notification", "drawable", appPackageName));
        } catch (Exception e) {
            Log.e(LOG_TAG, "PN NOT DISPLAYED: Unable to set application icon due to exception: " + e.toString());
        }

        //Default notification parameters
        int notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;

        //Use vibrate if available
        if (getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
            // Vibration is added to the defaults only when the VIBRATE permission is granted.
            notificationDefaults |= Notification.DEFAULT_VIBRATE;
        }

        // Collapse key derived from the message text, none without one
        String collapse_key = msg != null ? msg.hashCode() + "" : null;
        payload.putString(PushIntentExtraKeys.COLLAPSE_KEY, collapse_key);

        // Setting up the Notification in one chain for better readibility
        notification.setContentTitle(app_name)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
            .setContentText(msg)
            .setAutoCancel(true)
            .setGroup(collapse_key)
            .setGroupSummary(true)
            .setOnlyAlertOnce(true)
            .setDefaults(notificationDefaults);
    }


    /**
     * Every received push notification is displayed.
     */
    @Override
    protected boolean displayNotification(Bundle payload) {
        // Returning true sends every incoming message through postNotificationOverride.
        return true;
    }

}
