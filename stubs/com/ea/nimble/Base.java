// Stand-in for the Nimble SDK (a closed SDK that no registry serves): its component registry and
// the application context and settings that the components share once the SDK started.
package com.ea.nimble;

import android.content.Context;
import android.content.SharedPreferences;

import com.ea.nimble.tracking.Tracking;

import java.util.HashMap;
import java.util.Map;

public class Base {
    private static final Map<String, Object> components = new HashMap<>();

    static {
        components.put(Tracking.COMPONENT_ID, new Tracking());
        components.put("com.ea.nimble.trackingimpl.s2s", new Tracking());
    }

    static Context context;

    public static Object getComponent(String componentId) {
        return components.get(componentId);
    }

    public static Context getApplicationContext() {
        return context;
    }

    static SharedPreferences preferences() {
        return context.getSharedPreferences("nimble", Context.MODE_PRIVATE);
    }

    /** A kept value, empty before the SDK started or before the value was made. */
    static String preference(String key) {
        return context == null ? "" : preferences().getString(key, "");
    }
}
