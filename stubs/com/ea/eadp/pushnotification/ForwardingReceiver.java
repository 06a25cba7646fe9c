// Stand-in for the Nimble SDK (a closed SDK that no registry serves): receives the forwarded push
// and opens the app's launch activity with the payload, marked as coming from a notification.
package com.ea.eadp.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ForwardingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launch.putExtras(intent);
        launch.putExtra("PushNotification", "true");
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(launch);
    }
}
