/*
 * Checks where a push payload reaching the app's push service ends up: as a notification while no
 * activity is resumed, or forwarded to the running app otherwise, and what the Cordova plugin then
 * reports on the setup callback. A push is delivered by starting CustomNimblePushTNGIntentService
 * with the payload as extras, and notifications, started activities and broadcasts are observed
 * through Robolectric's shadows of the one shared application. Launches come back as intents
 * marked PushNotification=true, which a test either starts as a new CordovaApp for a cold start or
 * hands to the running one as a new intent. Whatever appears later is polled with
 * CordovaApp.await.
 */
package com.ea.cordova.nimble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.ea.cordova.nimble.CordovaApp.json;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /**
     * Action of the foreground path's broadcast, looked for among the application's recorded
     * broadcasts.
     */
    private static final String FORWARD = "com.ea.eadp.pushnotification.FORWARD_AS_ORDERED_BROADCAST";

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the shared notification manager, read to find what the service posted.
     */
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE));

    private static Bundle payload(String alert, String pushId) {
        Bundle payload = new Bundle();
        payload.putString("alert", alert);
        payload.putString("pushId", pushId);
        payload.putString("ensEvents", "3");
        return payload;
    }

    private static CordovaApp setUpApp(Intent launch, String setupAnswer) throws Exception {
        CordovaApp app = new CordovaApp(launch);
        app.exec("setup", "[]");
        // Setup is the app's first exec, so its first answer is on NimblePlugin1; the expected
        // callbackType tells a plain start from one launched by a push.
        app.awaitMessage("S11 NimblePlugin1 {\"callbackType\":\"" + setupAnswer + "\"");
        return app;
    }

    private void push(Bundle payload) {
        Intent intent = new Intent(application, CustomNimblePushTNGIntentService.class).putExtras(payload);
        // startCommand hands the intent to the IntentService, whose onHandleIntent runs the push
        // handling; results are polled rather than read at once.
        Robolectric.buildService(CustomNimblePushTNGIntentService.class, intent).create().startCommand(0, 1);
    }

    /** Waits for the notification of that push, tagged with its alert's collapse key. */
    private Notification awaitNotification(String alert, String pushId) throws Exception {
        // Notifications are posted with the alert's hash as tag and id 0, so pushes with the same
        // alert replace each other; the content intent's request code, the pushId's hash, tells
        // which push is shown. After p1 then p2 with alert Sale, the tag stays and the code turns
        // from "p1".hashCode() to "p2".hashCode().
        String tag = String.valueOf(alert.hashCode());
        CordovaApp.await(() -> notifications.getNotification(tag, 0) != null
                && shadowOf(notifications.getNotification(tag, 0).contentIntent).getRequestCode() == pushId.hashCode(),
                "no notification for " + pushId);
        return notifications.getNotification(tag, 0);
    }

    private Intent awaitLaunch() throws Exception {
        Intent[] launch = new Intent[1];
        // getNextStartedActivity takes the intent off Robolectric's queue, so each launch is seen
        // once.
        CordovaApp.await(() -> (launch[0] = shadowOf(application).getNextStartedActivity()) != null, "no activity started");
        assertEquals("true", launch[0].getStringExtra("PushNotification"));
        return launch[0];
    }

    @Test
    public void pushInTheBackgroundPostsANotificationThatColdStartsTheApp() throws Exception {
        // Destroying the app first leaves no resumed activity, so the push must become a
        // notification.
        setUpApp(null, "setupSuccess").controller.pause().stop().destroy();
        push(payload("Sale today", "p1"));
        Notification notification = awaitNotification("Sale today", "p1");
        assertEquals("Nimble", notification.extras.getString(Notification.EXTRA_TITLE));
        // Text and big text both repeat the payload's alert.
        assertEquals("Sale today", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Sale today", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The small icon is the app's drawable named ic_notification, looked up by name.
        assertEquals(application.getResources().getIdentifier("ic_notification", "drawable", application.getPackageName()),
                notification.getSmallIcon().getResId());

        // Sending the content intent starts the activity it carries, which awaitLaunch then picks
        // up.
        notification.contentIntent.send();
        // The cold start is a new app launched with that intent; its setup answers with the push's
        // payload in data.
        CordovaApp coldStart = setUpApp(awaitLaunch(), "setupSuccessWithPushNotification");
        JSONObject data = json(coldStart.awaitMessage("S11 NimblePlugin1 {\"callbackType\":\"setupSuccessWithPushNotification\"")).getJSONObject("data");
        assertEquals("p1", data.getJSONObject("payload").getString("pushId"));
    }

    @Test
    public void pushWithoutAlertIsPostedUnderItsPushId() throws Exception {
        // Pausing alone is enough to count as background.
        setUpApp(null, "setupSuccess").controller.pause();
        Bundle dataOnly = payload("Sale", "p3");
        dataOnly.remove("alert");
        push(dataOnly);
        // Without an alert there is no tag: the notification is found with the pushId's hash as
        // id.
        CordovaApp.await(() -> notifications.getNotification("p3".hashCode()) != null, "no notification for p3");
    }

    @Test
    public void pushInTheForegroundIsForwardedToTheRunningApp() throws Exception {
        CordovaApp app = setUpApp(null, "setupSuccess");
        // The app is still resumed, so the push is forwarded instead of shown.
        push(payload("Sale today", "p1"));
        CordovaApp.await(() -> shadowOf(application).getBroadcastIntents().stream().anyMatch(intent -> FORWARD.equals(intent.getAction())),
                "no forward broadcast");
        // ForwardingReceiver turned the broadcast into a launch; handing that to the running
        // activity as a new intent is what the plugin reports as pushNotificationClicked.
        app.controller.newIntent(awaitLaunch());
        JSONObject data = json(app.awaitMessage("S11 NimblePlugin1 {\"callbackType\":\"pushNotificationClicked\"")).getJSONObject("data");
        assertEquals("Sale today", data.getJSONObject("payload").getString("alert"));
        // No notification at all was posted on this path.
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void launchFromAPushConvertsItsPayload() throws Exception {
        // A push launch made by hand, with string extras that are valid JSON, invalid JSON or
        // plain text, and extras of other types.
        Intent launch = new Intent(application, org.apache.cordova.CordovaActivity.class)
                .putExtra("PushNotification", "true")
                .putExtra("object", "{\"a\":1}")
                .putExtra("array", "[1,2]")
                .putExtra("text", "{oops")
                .putExtra("message", "Hello")
                .putExtra("foreground", true)
                .putExtra("coldstart", false)
                .putExtra("count", 5);
        CordovaApp app = setUpApp(launch, "setupSuccessWithPushNotification");
        String message = app.awaitMessage("S11 NimblePlugin1 {\"callbackType\":\"setupSuccessWithPushNotification\"");
        assertFalse(json(message).getJSONObject("info").getString("deviceId").isEmpty());
        JSONObject data = json(message).getJSONObject("data");
        // data carries the event, the foreground and coldstart flags and the message text next to
        // the payload.
        assertEquals("message", data.getString("event"));
        assertTrue(data.getBoolean("foreground"));
        assertFalse(data.getBoolean("coldstart"));
        assertEquals("Hello", data.getString("message"));
        JSONObject payload = data.getJSONObject("payload");
        // String extras that parse as a JSON object or array go in as such; "{oops" fails to parse
        // and stays text.
        assertEquals(1, payload.getJSONObject("object").getInt("a"));
        assertEquals(2, payload.getJSONArray("array").length());
        assertEquals("{oops", payload.getString("text"));
        assertEquals("Hello", payload.getString("message"));
        // Extras that are not strings, such as the count and the two flags, are left out of the
        // payload.
        assertFalse(payload.has("count"));
        assertFalse(payload.has("foreground"));
    }

    @Test
    public void pushesWithTheSameAlertShareOneNotification() throws Exception {
        setUpApp(null, "setupSuccess").controller.pause();
        push(payload("Sale", "p1"));
        awaitNotification("Sale", "p1");
        push(payload("Sale", "p2"));
        awaitNotification("Sale", "p2");
        // The second push replaced the first under the same tag and id.
        assertEquals(1, notifications.size());
    }

    @Test
    public void vibrationNeedsThePermission() throws Exception {
        setUpApp(null, "setupSuccess").controller.pause();
        push(payload("Quiet", "p1"));
        // Robolectric denies permissions until they are granted, so the first notification has no
        // default vibration.
        assertEquals(0, awaitNotification("Quiet", "p1").defaults & Notification.DEFAULT_VIBRATE);
        shadowOf(application).grantPermissions(Manifest.permission.VIBRATE);
        // A different alert gives a separate notification, so this check can't read the first one
        // again.
        push(payload("Loud", "p2"));
        assertEquals(Notification.DEFAULT_VIBRATE, awaitNotification("Loud", "p2").defaults & Notification.DEFAULT_VIBRATE);
    }
}
