/*
 * Drives the Nimble Cordova plugin through the bridge of a fresh CordovaApp per test and checks
 * its encoded answers and what got logged. Setup is always the first exec, so its callback is
 * NimblePlugin1, and the S11 prefix marks a success that keeps the callback open, which is what
 * lets later events such as synergyReady or push registration results arrive on it. Calls that end
 * at once answer S01 on success or F09 when refused, with an s before plain text. Lifecycle checks
 * read the SDK's log under the tag Nimble; id-change checks read the plugin's log under
 * NimblePlugin.LOG_TAG.
 */
package com.ea.cordova.nimble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.ea.cordova.nimble.CordovaApp.json;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NimblePluginTest {
    /**
     * Prefix of setup's first answer, left open after the type so the info that follows need not
     * match.
     */
    private static final String SETUP_SUCCESS = "S11 NimblePlugin1 {\"callbackType\":\"setupSuccess\"";

    private CordovaApp app;

    @Before
    public void startApp() throws Exception {
        app = new CordovaApp(null);
    }

    @Test
    public void setupStartsNimbleAndAnswersWithInfo() throws Exception {
        app.exec("setup", "[]");
        JSONObject info = json(app.awaitMessage(SETUP_SUCCESS)).getJSONObject("info");
        assertFalse(info.getString("synergyId").isEmpty());
        assertFalse(info.getString("deviceId").isEmpty());
        // With notifications not turned off, push is reported enabled;
        // getInfoFollowsTheNotificationSetting covers the off case.
        assertTrue(info.getBoolean("pushEnabled"));
        // The launch's create, start and resume ran before setup, yet all three are logged, so
        // setup hands the activity's state to the SDK at once.
        assertEquals(List.of("onActivityCreate", "onActivityStart", "onActivityResume"), nimbleLog());
    }

    @Test
    public void secondSetupAnswersAlreadySetupAndTakesOverTheCallback() throws Exception {
        app.exec("setup", "[]");
        app.awaitMessage(SETUP_SUCCESS);
        app.exec("setup", "[]");
        // The second setup's own callback, NimblePlugin2, gets alreadySetup and is kept open.
        app.awaitMessage("S11 NimblePlugin2 {\"callbackType\":\"alreadySetup\"}");
        app.exec("register", "[\"user-7\"]");
        // The registration result comes on NimblePlugin2, not NimblePlugin1: events go to the
        // latest setup callback.
        app.awaitMessage("S11 NimblePlugin2 {\"callbackType\":\"pushRegistrationSuccess\"");
    }

    @Test
    public void startupRequestsFinishedSendsSynergyReady() throws Exception {
        app.exec("setup", "[]");
        String setup = app.awaitMessage(SETUP_SUCCESS);
        String ready = app.awaitMessage("S11 NimblePlugin1 {\"callbackType\":\"synergyReady\"");
        // synergyReady repeats setup's info object, compared as JSON text.
        assertEquals(json(setup).getJSONObject("info").toString(), json(ready).getJSONObject("info").toString());
    }

    @Test
    public void registerAfterPushSetupRegistersAtOnce() throws Exception {
        app.exec("setup", "[]");
        // Waiting for synergyReady first means startup, push setup included, is done before
        // register.
        app.awaitMessage("S11 NimblePlugin1 {\"callbackType\":\"synergyReady\"");
        app.exec("register", "[\"user-7\"]");
        // The register call itself ends at once with a plain success on its own callback.
        app.awaitMessage("S01 NimblePlugin2 ");
        // The result arrives on the setup callback, with the registration as a JSON string in
        // data, hence the second parse.
        JSONObject registration = new JSONObject(json(app.awaitMessage("S11 NimblePlugin1 {\"callbackType\":\"pushRegistrationSuccess\"")).getString("data"));
        assertEquals("user-7", registration.getString("userId"));
        // The birth date the plugin registers with, as the SDK's registration formats it,
        // yyyy-MM-dd.
        assertEquals("1990-02-01", registration.getString("dateOfBirth"));
    }

    @Test
    public void registerBeforePushSetupWaitsForIt() throws Exception {
        app.exec("setup", "[]");
        // No wait between the calls: register lands before push setup is done and must still
        // succeed once it is.
        app.exec("register", "[\"user-8\"]");
        String success = app.awaitMessage("S11 NimblePlugin1 {\"callbackType\":\"pushRegistrationSuccess\"");
        assertEquals("user-8", new JSONObject(json(success).getString("data")).getString("userId"));
    }

    @Test
    public void registerWithoutNetworkAnswersRegistrationError() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the SDK's registration reports a connection error.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.exec("setup", "[]");
        app.exec("register", "[\"user-9\"]");
        // F19 is a failure that keeps the setup callback open, so further events can still come.
        app.awaitMessage("F19 NimblePlugin1 {\"callbackType\":\"pushRegistrationError\"");
    }

    @Test
    public void registerBeforeSetupIsRefused() throws Exception {
        app.exec("register", "[\"user-7\"]");
        // Before setup, register is refused like an unknown action, failing NimblePlugin1 with the
        // text Invalid action.
        app.awaitMessage("F09 NimblePlugin1 sInvalid action");
    }

    @Test
    public void getSynergyIdAnswersTheId() throws Exception {
        app.exec("setup", "[]");
        String synergyId = json(app.awaitMessage(SETUP_SUCCESS)).getJSONObject("info").getString("synergyId");
        app.exec("getSynergyId", "[]");
        // Answered as a plain string equal to the id setup reported.
        app.awaitMessage("S01 NimblePlugin2 s" + synergyId);
    }

    @Test
    public void getInfoFollowsTheNotificationSetting() throws Exception {
        app.exec("setup", "[]");
        JSONObject info = json(app.awaitMessage(SETUP_SUCCESS)).getJSONObject("info");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Turned off after setup, so only the getInfo answer can reflect it.
        shadowOf(notifications).setNotificationsEnabled(false);
        app.exec("getInfo", "[]");
        // getInfo answers with the info object itself on NimblePlugin2, not wrapped in a
        // callbackType.
        JSONObject answer = json(app.awaitMessage("S01 NimblePlugin2 {"));
        assertEquals(info.getString("synergyId"), answer.getString("synergyId"));
        assertEquals(info.getString("deviceId"), answer.getString("deviceId"));
        assertFalse(answer.getBoolean("pushEnabled"));
    }

    @Test
    public void unknownActionIsRefused() throws Exception {
        app.exec("anything else", "[]");
        app.awaitMessage("F09 NimblePlugin1 sInvalid action");
    }

    @Test
    public void lifecycleIsForwardedOnceSetupRan() throws Exception {
        app.controller.pause().resume();
        // Before setup no lifecycle event reaches the SDK.
        assertTrue(nimbleLog().isEmpty());
        app.exec("setup", "[]");
        app.awaitMessage(SETUP_SUCCESS);
        // Drops setup's three logged events so only the ones below are compared.
        ShadowLog.clear();
        app.controller.pause().stop().restart().resume();
        CordovaPlugin plugin = app.plugin();
        // Registers the plugin for request code 7, so the result below is routed through Cordova
        // to it.
        plugin.cordova.startActivityForResult(plugin, new Intent("pick"), 7);
        shadowOf(app.activity).receiveResult(new Intent("pick"), Activity.RESULT_OK, null);
        app.controller.pause().stop().destroy();
        // -1 is Activity.RESULT_OK; the result shows between the resume and the final pause, in
        // call order.
        assertEquals(List.of("onActivityPause", "onActivityStop", "onActivityRestart", "onActivityStart", "onActivityResume",
                "onActivityResult 7 -1", "onActivityPause", "onActivityStop", "onActivityDestroy"), nimbleLog());
    }

    @Test
    public void idChangesAreLogged() throws Exception {
        app.exec("setup", "[]");
        JSONObject info = json(app.awaitMessage("S11 NimblePlugin1 {\"callbackType\":\"synergyReady\"")).getJSONObject("info");
        List<String> log = new ArrayList<>();
        // Ids assigned at startup are broadcast as changes, which the plugin logs with the new id
        // after an arrow.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(NimblePlugin.LOG_TAG)) {
            log.add(item.msg);
        }
        assertTrue(log.toString(), log.contains("Synergy ID Changed Notification:\n --> " + info.getString("synergyId")));
        // The anonymous id is random, so only its form, digits, is checked.
        assertTrue(log.toString(), log.stream().anyMatch(line -> line.matches("Anonymous ID Changed Notification:\n --> \\d+")));
    }

    @Test
    public void destroyedActivityStopsReceiving() throws Exception {
        app.exec("setup", "[]");
        app.awaitMessage(SETUP_SUCCESS);
        // Counts plugins that hear a synergy id change while this app is alive.
        long receiving = pluginsLoggingAnIdChange();
        app.controller.pause().stop().destroy();
        // Exactly one fewer plugin logs the change after destroy, so the destroyed activity's
        // plugin stopped receiving.
        assertEquals(receiving - 1, pluginsLoggingAnIdChange());
    }

    private static long pluginsLoggingAnIdChange() {
        // Clearing first makes the count see only this broadcast, whose id 42 marks its log lines.
        ShadowLog.clear();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(
                new Intent("nimble.synergyidmanager.notification.synergy_id_changed").putExtra("currentSynergyId", "42"));
        // LocalBroadcastManager delivers on the main looper, which must be idled before counting.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag(NimblePlugin.LOG_TAG).stream().filter(item -> item.msg.endsWith("--> 42")).count();
    }

    /** What the stand-in SDK logged of the lifecycle it was given, by event. */
    private static List<String> nimbleLog() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Nimble")) {
            // Each SDK log line is the event, a colon, then the activity's name; only the event is
            // kept, e.g. "onActivityResult 7 -1".
            events.add(item.msg.substring(0, item.msg.indexOf(':')));
        }
        return events;
    }
}
