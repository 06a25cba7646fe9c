/*
 * Launches a CordovaActivity under Robolectric, opens Cordova's JavaScript bridge as the page
 * does, and then plays the page's part: exec sends a plugin call and awaitMessage pulls queued
 * answers back, unpacking them into one growing list. Every bridge call carries the secret that
 * the bridge handed out at start. Callback ids count up from NimblePlugin1 per app, so a test's
 * first exec always gets NimblePlugin1. The static await loop, which idles the main looper between
 * checks, is shared with other tests for anything that arrives later.
 */
package com.ea.cordova.nimble;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A Cordova app with a loaded page, called and answered through Cordova's JavaScript bridge. */
class CordovaApp {
    final ActivityController<CordovaActivity> controller;
    final CordovaActivity activity;
    private final ExposedJsApi bridge;
    /**
     * Bridge secret answered to the gap_init prompt; the bridge checks it on every exec and
     * retrieveJsMessages.
     */
    private final int secret;
    /**
     * Every unpacked answer so far, in arrival order; it is never cleared, so a wait can match a
     * message that an earlier wait already returned.
     */
    private final List<String> messages = new ArrayList<>();
    /**
     * Counter behind the callback ids; the first exec gets 1.
     */
    private int callbacks = 0;

    CordovaApp(Intent launch) throws Exception {
        // setup() takes the activity through create, start and resume, so the page and plugins
        // exist before the bridge is opened.
        controller = Robolectric.buildActivity(CordovaActivity.class, launch).setup();
        activity = controller.get();
        activity.loadUrl("file:///android_asset/www/index.html");
        WebView webView = activity.findViewById(100);
        JsPromptResult prompt = new JsPromptResult(result -> { });
        // A prompt whose value starts with gap_init is how the page starts the bridge; Cordova
        // confirms it with a fresh secret instead of running a call.
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "file:///android_asset/www/index.html", "", "gap_init:0", prompt);
        secret = Integer.parseInt(prompt.getStringResult());
        // The object the page reaches as _cordovaNative; both exec and retrieveJsMessages go
        // through it.
        bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
    }

    /** Calls the plugin as cordova.exec does and returns the callback id. */
    String exec(String action, String args) throws Exception {
        String callbackId = "NimblePlugin" + ++callbacks;
        // The bridge returns answers already queued along with the call, so they are unpacked at
        // once.
        receive(bridge.exec(secret, "NimblePlugin", action, callbackId, args));
        return callbackId;
    }

    CordovaPlugin plugin() {
        return ((SystemWebView) activity.findViewById(100)).getCordovaWebView().getPluginManager().getPlugin("NimblePlugin");
    }

    /** Waits for the message that starts with the given text, e.g. "S11 NimblePlugin1 {". */
    String awaitMessage(String start) throws Exception {
        // A lambda can't assign a local, hence the one-slot array; checked exceptions are wrapped
        // because BooleanSupplier can't throw them.
        String[] found = new String[1];
        await(() -> {
            try {
                // Pulls whatever was queued since the last pull, including answers made on other
                // threads, before scanning.
                receive(bridge.retrieveJsMessages(secret, false));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Scans from the oldest message, so the first match wins even if it came before this
            // wait.
            for (String message : messages) {
                if (message.startsWith(start)) {
                    found[0] = message;
                    return true;
                }
            }
            return false;
        }, "no message " + start + " in " + messages);
        return found[0];
    }

    /** The JSON that a message carries. */
    static JSONObject json(String message) throws Exception {
        // Takes everything from the first brace, skipping status and callback id; a message with
        // no brace makes substring(-1) throw.
        return new JSONObject(message.substring(message.indexOf('{')));
    }

    private void receive(String packed) {
        // Records are a length, a space and that many characters, run together: "3 abc2 de" yields
        // "abc", then "de". A null or empty pack adds nothing.
        while (packed != null && !packed.isEmpty()) {
            int space = packed.indexOf(' ');
            int length = Integer.parseInt(packed.substring(0, space));
            messages.add(packed.substring(space + 1, space + 1 + length));
            packed = packed.substring(space + 1 + length);
        }
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    static void await(BooleanSupplier condition, String failure) throws InterruptedException {
        // 500 rounds with a 10 ms sleep give the five seconds; idling first runs posted work, such
        // as local broadcasts and plugin results, and the sleep lets other threads finish.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        // fail throws an AssertionError with this text, ending the test.
        fail(failure);
    }
}
