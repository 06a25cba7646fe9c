// Stand-in for the Nimble SDK (a closed SDK that no registry serves): the service that the SDK's
// push delivery starts with the payload as the intent's extras.
package com.ea.nimble.pushtng;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.ea.nimble.ApplicationLifecycle;

public abstract class NimblePushTNGIntentService extends IntentService {
    public NimblePushTNGIntentService() {
        super("NimblePushTNGIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        onHandleMessage(intent);
    }

    protected abstract void onHandleMessage(Intent intent);

    protected abstract void customizeNotification(NotificationCompat.Builder notification, Bundle payload);

    protected abstract boolean displayNotification(Bundle payload);

    /** Whether an activity of the app is resumed. */
    protected boolean isInForeground() {
        return ApplicationLifecycle.isInForeground();
    }
}
