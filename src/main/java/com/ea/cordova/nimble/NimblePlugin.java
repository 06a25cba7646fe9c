/*
 * A Cordova plugin that connects the Nimble SDK to JavaScript through one long-lived callback. The
 * "setup" action stores that callback, registers local broadcast receivers and starts the Nimble
 * lifecycle on a background thread. Every later event is sent to the same kept callback as a JSON
 * object tagged with "callbackType": setup results, "synergyReady", push registration results and
 * notification clicks. Push registration needs both a userId from "register" and the pushtng setup
 * broadcast, and whichever arrives second calls registerPush under the plugin's lock. The Cordova
 * lifecycle hooks forward to ApplicationLifecycle only once isCreated is set.
 */
package com.ea.cordova.nimble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ea.eadp.pushnotification.listeners.IPushListener;
import com.ea.nimble.ApplicationLifecycle;
import com.ea.nimble.Base;
import com.ea.nimble.ISynergyEnvironment;
import com.ea.nimble.ISynergyIdManager;
import com.ea.nimble.SynergyEnvironment;
import com.ea.nimble.SynergyIdManager;
import com.ea.nimble.pushtng.PushNotification;
import com.ea.nimble.tracking.ITracking;
import com.ea.nimble.tracking.Tracking;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NimblePlugin extends CordovaPlugin {
	
	/**
	 * Keys used by convertBundleToJson: EVENT and MESSAGE give every converted bundle a top-level
	 * "event":"message" pair, and FOREGROUND and COLDSTART are lifted out of the payload as
	 * booleans.
	 */
	public static final String EVENT = "event";
	public static final String MESSAGE = "message";
    public static final String FOREGROUND = "foreground";
    public static final String COLDSTART = "coldstart";

	protected static final String LOG_TAG = "CordovaNimble";

	/**
	 * Separates the first onStart from later ones. The first call only sets it, and each later
	 * call also reports a restart before the start.
	 */
	private boolean isStarted = false;
	/**
	 * Set by pushTNGSetupCompleteReceiver and read by "register"; both accesses happen while
	 * holding the plugin's lock.
	 */
	private boolean isSetupComplete = false;
	/**
	 * Set once by the first "setup" and never cleared in this class. It gates every lifecycle
	 * forward, the "register" action and the unregistering in onDestroy.
	 */
	private boolean isCreated = false;

    /**
     * The empty string means no user yet. pushTNGSetupCompleteReceiver tests for exactly that
     * value before registering.
     */
    private String userId = "";         // Registered userId for push notification

    // Receiver for synergy id changes
	private SynergyIdReceiver synergyIdReceiver;

	/**
	 * The callback of the most recent "setup" call. It is null until "setup" runs, and every
	 * asynchronous result is sent through it with keep-callback set.
	 */
	private CallbackContext pushCallbackContext = null;

    /**
     * When the environment's startup requests finish, sends "synergyReady" with the synergy id,
     * the device id and whether the user allows this app's notifications.
     */
    protected BroadcastReceiver notificationStartupRequestFinished = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(LOG_TAG, "notificationStartupRequestFinished");
            if(intent != null){
                try {
                    ISynergyIdManager synergyIdManager = SynergyIdManager.getComponent();
                    ISynergyEnvironment synergyEnvironment = SynergyEnvironment.getComponent();
                    Log.d(LOG_TAG, "synergyIdManager.getSynergyId(): " +  synergyIdManager.getSynergyId());
                    Log.d(LOG_TAG, "synergy.getEADeviceId(): " +  synergyEnvironment.getEADeviceId());
                    boolean pushEnabled = NotificationManagerCompat.from(cordova.getActivity().getApplicationContext()).areNotificationsEnabled();
                    JSONObject synergyData = new JSONObject();
                    synergyData.put("synergyId", synergyIdManager.getSynergyId());
                    synergyData.put("deviceId", synergyEnvironment.getEADeviceId());
                    synergyData.put("pushEnabled", pushEnabled);
                    JSONObject json = new JSONObject().put("callbackType", "synergyReady");
                    json.put("info", synergyData);
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, json);
                    // Keeping the callback lets the same JavaScript callback receive this result
                    // and every later one.
                    pluginResult.setKeepCallback(true);
                    pushCallbackContext.sendPluginResult(pluginResult);
                } catch (JSONException e) {
                    LOG.e(LOG_TAG, "JSON ERROR: JSON exception");
                }
            }
        }
    };

    
    /**
     * Only logs. The action test matches the filter this receiver is registered with in "setup",
     * so it passes for every delivered broadcast.
     */
    protected BroadcastReceiver componentSetupCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	Log.d(LOG_TAG, "*************************************************************");
        	Log.d(LOG_TAG, "*************** componentSetupCompleteReceiver **************");
        	Log.d(LOG_TAG, "*************************************************************");
            if(intent != null){
            	Log.d(LOG_TAG, "intent.getAction(): " +  intent.getAction());
                if (intent.getAction().equalsIgnoreCase("nimble.notification.componentIndependentSetupFinished")) {
                	Log.d(LOG_TAG, "Enable tracking");
                }
            }
        }
    };

    protected BroadcastReceiver pushTNGSetupCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        	// Only the first setup broadcast can trigger registration. After that, new userIds are
        	// registered from "register" itself, which checks the flag under the same lock.
        	synchronized (NimblePlugin.this) {
        		if(!isSetupComplete){
        			if(!"".equals(userId)){
    					Log.d(LOG_TAG, "pushTNGSetupCompleteReceiver ::: A userId is already registered, so go ahead and register push");
    					registerPush();
    				}else{
    					Log.d(LOG_TAG, "pushTNGSetupCompleteReceiver ::: No userId set yet..");
    				}
        		}
            	// Set even when no userId is known yet, so that a later "register" calls
            	// registerPush directly.
            	isSetupComplete = true;
        	}
        }
    };

    /**
     * Handed to PushNotification in registerPush. Each callback moves to the UI thread before
     * sending its result through pushCallbackContext.
     */
    private IPushListener pushListener = new IPushListener(){
        public void onRegistrationSuccess(int httpResponseCode, final String data) {
            cordova.getActivity().runOnUiThread(new Runnable(){
                public void run(){
                    Log.d(LOG_TAG, "Push TNG Registration Successful, " + data);
                    try{

                        JSONObject json = new JSONObject().put("callbackType", "pushRegistrationSuccess");
                        json.put("data", data);
                        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, json);
                        pluginResult.setKeepCallback(true);
                        pushCallbackContext.sendPluginResult(pluginResult);
                    }catch(JSONException e){
                        LOG.e(LOG_TAG, "JSON ERROR: JSON exception");
                    }
                }
            });
        }

        // Tracking and in-app results are ignored, so the JavaScript side only hears about
        // registration.
        public void onTrackingSuccess(int httpResponseCode, final String data) {}
        public void onGetInAppSuccess(int httpResponseCode, final String data) {}

        public void onConnectionError(int httpResponseCode, final String data) {
            cordova.getActivity().runOnUiThread(new Runnable(){
                public void run(){
                    Log.d(LOG_TAG, "Push TNG Registration Failed, " + data);
                    try{

                        JSONObject json = new JSONObject().put("callbackType", "pushRegistrationError");
                        json.put("data", data);
                        // An ERROR status reaches the JavaScript error callback. Keep-callback
                        // still leaves it registered for later events.
                        PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, json);
                        pluginResult.setKeepCallback(true);
                        pushCallbackContext.sendPluginResult(pluginResult);
                    }catch(JSONException e){
                        LOG.e(LOG_TAG, "JSON ERROR: JSON exception");
                    }
                }
            });
        }
    };

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    	Log.d(LOG_TAG, "initialize");
        super.initialize(cordova, webView);
    }
    
    @Override
    public boolean execute(String action, JSONArray data, final CallbackContext callbackContext) throws JSONException {
    	Log.d(LOG_TAG, "Execute action: " + action);
    	boolean retValue = true;
    	if(action.equals("setup")){
            // Each "setup" call replaces the stored callback, even a repeated one, so later events
            // go to the newest caller.
            pushCallbackContext = callbackContext;
            // A repeat "setup" only answers "alreadySetup"; receivers and lifecycle start are not
            // done twice.
            if(isCreated){
                // Recall the callback if setup already executed
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, new JSONObject().put("callbackType", "alreadySetup"));
                pluginResult.setKeepCallback(true);
                pushCallbackContext.sendPluginResult(pluginResult);
            } else {
                // Set before the background work so that the onStart and onResume calls there pass
                // their isCreated checks.
                this.isCreated = true;

                // Registers for Push notifications
                Log.d(LOG_TAG, "Register push receivers");
                IntentFilter intentComponentSetupFilter = new IntentFilter("nimble.notification.componentIndependentSetupFinished");
                // All receivers go to the application-context instance, the same one onDestroy
                // unregisters them from.
                LocalBroadcastManager.getInstance(cordova.getActivity().getApplicationContext()).registerReceiver(componentSetupCompleteReceiver, intentComponentSetupFilter);
                IntentFilter intentSetupFilter = new IntentFilter("nimble.pushtng.componentSetupComplete");
                LocalBroadcastManager.getInstance(cordova.getActivity().getApplicationContext()).registerReceiver(pushTNGSetupCompleteReceiver, intentSetupFilter);
                IntentFilter intentFilter = new IntentFilter("nimble.environment.notification.startup_requests_finished");
                LocalBroadcastManager.getInstance(cordova.getActivity().getApplicationContext()).registerReceiver(notificationStartupRequestFinished, intentFilter);

                // Receiver for when synergy id changes
                Log.d(LOG_TAG, "Register SynergyId receivers");
                synergyIdReceiver = new SynergyIdReceiver();
                IntentFilter synergyFilter = new IntentFilter("nimble.synergyidmanager.notification.synergy_id_changed");
                synergyFilter.addAction("nimble.synergyidmanager.notification.anonymous_synergy_id_changed");
                LocalBroadcastManager.getInstance(cordova.getActivity().getApplicationContext()).registerReceiver(synergyIdReceiver, synergyFilter);

                // Do Setup on a background thread
                cordova.getThreadPool().execute(new Runnable(){
                    public void run(){
                        Log.d(LOG_TAG, "onActivityCreate");
                        // Passes no saved-state bundle; the Cordova activity stands in for the
                        // Nimble-created activity.
                        ApplicationLifecycle.onActivityCreate(null,cordova.getActivity());
                        
                        //Enable tracking
                        ITracking trackingComponent = Tracking.getComponent();
                        trackingComponent.setEnable(true);   
                        
                        //Disable S2S tracking
                        ITracking iTrackingComponent = (ITracking) Base.getComponent("com.ea.nimble.trackingimpl.s2s");
                        // Looked up by component name and cast, so a lookup that returns null
                        // fails here with a NullPointerException.
                        iTrackingComponent.setEnable(false);
                        
                        //Start and resume the Nimble lifecycle
                        onStart();
                        onResume(true);

                        try {
                            ISynergyIdManager synergyIdManager = SynergyIdManager.getComponent();
                            ISynergyEnvironment synergyEnvironment = SynergyEnvironment.getComponent();
                            Log.d(LOG_TAG, "synergyIdManager.getSynergyId(): " +  synergyIdManager.getSynergyId());
                            Log.d(LOG_TAG, "synergy.getEADeviceId(): " +  synergyEnvironment.getEADeviceId());
                            JSONObject synergyData = new JSONObject();
                            boolean pushEnabled = NotificationManagerCompat.from(cordova.getActivity().getApplicationContext()).areNotificationsEnabled();
                            synergyData.put("synergyId", synergyIdManager.getSynergyId());
                            synergyData.put("deviceId", synergyEnvironment.getEADeviceId());
                            synergyData.put("pushEnabled", pushEnabled);

                            boolean fromPush = false;
                            // The launch intent tells a cold start from a notification tap: only a
                            // "PushNotification" extra equal to the string "true" counts, and a
                            // missing extra defaults to "false".
                            Intent intent = cordova.getActivity().getIntent();
                            Bundle extras = null;
                            if (intent != null) {
                                extras = intent.getExtras();
                                if (extras != null) {
                                    if (extras.getString("PushNotification", "false").equals("true")) {
                                        fromPush = true;
                                    }
                                }
                            }
                            JSONObject json;

                            // From a push, the reply carries the launch extras converted by
                            // convertBundleToJson as "data" next to the same "info" block;
                            // otherwise it is plain "setupSuccess".
                            if (fromPush) {
                                Log.d(LOG_TAG, "Start from push notification");
                                json = new JSONObject().put("callbackType", "setupSuccessWithPushNotification");
                                JSONObject jsonIntentExtras = convertBundleToJson(extras);
                                json.put("data", jsonIntentExtras);
                                json.put("info", synergyData);
                                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, json);
                                pluginResult.setKeepCallback(true);
                                pushCallbackContext.sendPluginResult(pluginResult);
                            } else {
                                json = new JSONObject().put("callbackType", "setupSuccess");
                                json.put("info", synergyData);
                                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, json);
                                pluginResult.setKeepCallback(true);
                                pushCallbackContext.sendPluginResult(pluginResult);
                            }
                        } catch (JSONException e) {
                            LOG.e(LOG_TAG, "JSON ERROR: JSON exception");
                        }
                    }
                });
            }

    	}else if(action.equals("register") && isCreated){
    		synchronized (this) {
    			// The first argument is the userId. An empty argument array makes getString throw
    			// a JSONException, which leaves execute.
    			userId = data.getString(0);
    			Log.d(LOG_TAG, "userId: " + userId);
    			
    			// Push registration waits for two things, a userId and the pushtng setup broadcast,
    			// and runs from whichever comes second. If setup finished first, registerPush runs
    			// here; otherwise pushTNGSetupCompleteReceiver runs it once the broadcast arrives.
    			// Both hold the plugin's lock: this runs on the bridge thread, the broadcast on the
    			// main thread.
    			if(isSetupComplete){
    				Log.d(LOG_TAG, "Setup is completed, so go ahead and register push");
    				registerPush();
    			}else{
    				Log.d(LOG_TAG, "Setup is not completed yet..");
    			}
    		}
            // Success only confirms the userId was stored. The registration outcome arrives later
            // through pushListener on pushCallbackContext.
            callbackContext.success();
    	}else if(action.equals("getSynergyId")){
            ISynergyIdManager synergyIdManager = SynergyIdManager.getComponent();
            Log.d(LOG_TAG, "synergyIdManager.getSynergyId(): " +  synergyIdManager.getSynergyId());
            callbackContext.success(synergyIdManager.getSynergyId());
        }else if(action.equals("getInfo")) {
            ISynergyIdManager synergyIdManager = SynergyIdManager.getComponent();
            ISynergyEnvironment synergyEnvironment = SynergyEnvironment.getComponent();
            Log.d(LOG_TAG, "synergyIdManager.getSynergyId(): " + synergyIdManager.getSynergyId());
            Log.d(LOG_TAG, "synergyEnvironment.getEADeviceId(): " + synergyEnvironment.getEADeviceId());
            boolean pushEnabled = NotificationManagerCompat.from(cordova.getActivity().getApplicationContext()).areNotificationsEnabled();
            JSONObject obj = new JSONObject();
            obj.put("synergyId", synergyIdManager.getSynergyId());
            obj.put("deviceId", synergyEnvironment.getEADeviceId());
            obj.put("pushEnabled", pushEnabled);
            callbackContext.success(obj);
        }else{
    		Log.d(LOG_TAG, "Invalid action: " + action);
    		callbackContext.error("Invalid action");
    		retValue = false;
    	}
    	
        return retValue;
    }

	private void registerPush() {
		Log.d(LOG_TAG, "Register push for userId: " + userId);
		// Uses the current userId, so each "register" after setup re-registers with the new id.
		// The date argument is always the same fixed date, built with the Calendar constant
		// because GregorianCalendar months count from zero. Results come back through
		// pushListener.
		PushNotification.getComponent().startWithDefaults(userId, new GregorianCalendar(1990, Calendar.FEBRUARY, 1).getTime(), pushListener);
	}
    
    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
        Log.d(LOG_TAG, "onPause");
        // Before "setup" the pause is not forwarded, because Nimble has not been told the activity
        // exists.
        if(isCreated)
            ApplicationLifecycle.onActivityPause(cordova.getActivity());
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        Log.d(LOG_TAG, "onResume");
        if(isCreated)
        	ApplicationLifecycle.onActivityResume(cordova.getActivity());
    }

    public void onStart()
    {
        super.onStart();
        // Example: the first call (from setup) sets isStarted and forwards only a start. A later
        // call after onStop forwards a restart and then a start.
        if(isCreated){
	        if(isStarted){
	            Log.d(LOG_TAG, "onActivityRestart");
	            ApplicationLifecycle.onActivityRestart(cordova.getActivity());
	        }
	        else{
	            isStarted = true;
	        }
	        Log.d(LOG_TAG, "onStart");
	        ApplicationLifecycle.onActivityStart(cordova.getActivity());
        }
    }

    @Override
    public void onStop()
    {
        //Add Nimble onStop lifecycle call
        super.onStop();
        // Forwarded only after setup, matching the starts that onStart sends.
        if(isCreated){
	        Log.d(LOG_TAG, "onStop");
	        ApplicationLifecycle.onActivityStop(cordova.getActivity());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
    	//sometimes the push callback context may be null in which case the new intent is missed
    	Log.d(LOG_TAG, "onNewIntent");
    	// A tapped notification that reaches the running activity comes here. Its extras are sent
    	// as "pushNotificationClicked" through the same conversion used for cold starts.
    	Bundle extras = intent.getExtras();
    	// With no callback yet, or an intent without extras, the click is only logged and not kept
    	// for later delivery.
    	if ( pushCallbackContext != null && extras != null ) {
    		Log.d(LOG_TAG, extras.toString());
    		JSONObject jsonBundle = convertBundleToJson(extras);
            Log.d(LOG_TAG, jsonBundle.toString());
	    	try{
		        JSONObject json = new JSONObject();
		        json.put("callbackType", "pushNotificationClicked");
		        json.put("data", jsonBundle);
		        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, json);
	            pluginResult.setKeepCallback(true);
		        pushCallbackContext.sendPluginResult(pluginResult);
	    	}catch(JSONException e){
	            LOG.e(LOG_TAG, "JSON ERROR: JSON exception");
	    	}
    	}else{
    		Log.d(LOG_TAG, "pushCallbackContext is null");
    	}
    	// The superclass runs after the event is sent, whichever branch was taken.
    	super.onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "onDestroy");
        if(isCreated){
        	ApplicationLifecycle.onActivityDestroy(cordova.getActivity());
        	// The receivers were registered with the app-wide manager in "setup"
        	LocalBroadcastManager manager = LocalBroadcastManager.getInstance(cordova.getActivity().getApplicationContext());
        	// Unregistered only when isCreated is set, the same condition under which "setup"
        	// registered them.
        	manager.unregisterReceiver(componentSetupCompleteReceiver);
        	manager.unregisterReceiver(pushTNGSetupCompleteReceiver);
        	manager.unregisterReceiver(notificationStartupRequestFinished);
        	manager.unregisterReceiver(synergyIdReceiver);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Activity results reach Nimble only after setup has started its lifecycle.
    	if(isCreated){
	        Log.d(LOG_TAG, "onActivityResult");
	        ApplicationLifecycle.onActivityResult(requestCode, resultCode, data, cordova.getActivity());
    	}
    }
    
    
    /**********************************************************************
     *
     *  Print synergy and anonymous synergy ids
     *
     **********************************************************************/
    
    private void printIds(){
    	ISynergyIdManager synergyIdManager = SynergyIdManager.getComponent();
    	Log.d(LOG_TAG, "synergyIdManager.getSynergyId(): " +  synergyIdManager.getSynergyId());
        Log.d(LOG_TAG, "synergyIdManager.getAnonymousSynergyId(): " +  synergyIdManager.getAnonymousSynergyId());
    }

    /**
     * Builds {"event":"message", optional top-level "foreground", "coldstart" and "message",
     * "payload":{...}}. Only String values enter the payload. Example: alert "Hi", data
     * "{\"a\":1}", an Integer count 5 and foreground true give
     * {"event":"message","foreground":true,"payload":{"alert":"Hi","data":{"a":1}}}. The count is
     * dropped.
     */
    private static JSONObject convertBundleToJson(Bundle extras) {
        if (extras == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject().put(EVENT, MESSAGE);

            JSONObject jsondata = new JSONObject();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // System data from Android
                if (key.equals(FOREGROUND)) {
                    // getBoolean yields false when the stored value is not a boolean, so a String
                    // "true" under this key turns into false.
                    json.put(FOREGROUND, extras.getBoolean(FOREGROUND));
                    continue;
                }
                else if (key.equals(COLDSTART)) {
                    json.put(COLDSTART, extras.getBoolean(COLDSTART));
                    continue;
                }
                else if (key.equals(MESSAGE)) {
                    // There is no continue here, so a String "message" value is also copied into
                    // the payload below.
                    json.put(key, value);
                }
                if ( value instanceof String ) {
                    // Try to figure out if the value is another JSON object

                    String strValue = (String)value;
                    // Text that starts like a JSON object or array is stored parsed. If parsing
                    // fails it is kept as the original string, so "{oops" stays text.
                    if (strValue.startsWith("{")) {
                        try {
                            JSONObject nestedObject = new JSONObject(strValue);
                            jsondata.put(key, nestedObject);
                        }
                        catch (Exception e) {
                            jsondata.put(key, value);
                        }
                    }
                    // Try to figure out if the value is another JSON array
                    else if (strValue.startsWith("[")) {
                        try {
                            JSONArray nestedArray = new JSONArray(strValue);
                            jsondata.put(key, nestedArray);
                        }
                        catch (Exception e) {
                            jsondata.put(key, value);
                        }
                    }
                    else {
                        jsondata.put(key, value);
                    }
                }
            }
            // Add any keys to the payload JSON
            json.put("payload", jsondata);
            LOG.v(LOG_TAG, "extrasToJSON: " + json.toString());
            return json;
        }
        catch( JSONException e) {
            LOG.e(LOG_TAG, "extrasToJSON: JSON exception");
            // A null return here becomes the "data" value in the callers.
            return null;
        }
    }

    /**********************************************************************
     *
     *  SynergyId Notifications
     *
     **********************************************************************/
    protected class SynergyIdReceiver extends BroadcastReceiver{

        /**
         * Sorts the two registered id-change actions to their handlers. Both handlers only log.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Filter out Synergy ID Notification
            if( intent != null && intent.getAction().equals("nimble.synergyidmanager.notification.synergy_id_changed"))
            {
                onSynergyIdChanged(intent);
            }
            // Filter out Anonymous ID Notification
            else if( intent != null && intent.getAction().equals("nimble.synergyidmanager.notification.anonymous_synergy_id_changed"))
            {
                onAnonymousSynergyIdChanged(intent);
            }
        }
    }

    /**
     * Logs the old and new id from the "previousSynergyId" and "currentSynergyId" extras; a
     * missing extra prints as null.
     */
    private void onSynergyIdChanged(Intent intent) {
        String notification = String.format("Synergy ID Changed Notification:\n%s --> %s",
                intent.getStringExtra("previousSynergyId"),
                intent.getStringExtra("currentSynergyId"));
        Log.d(LOG_TAG, notification);
    }


    /**
     * Reads the same two extra names as the signed-in variant.
     */
    private void onAnonymousSynergyIdChanged(Intent intent) {
        String notification = String.format("Anonymous ID Changed Notification:\n%s --> %s",
                intent.getStringExtra("previousSynergyId"),
                intent.getStringExtra("currentSynergyId"));
        Log.d(LOG_TAG, notification);
    }
}
