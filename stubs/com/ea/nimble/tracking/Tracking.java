// Stand-in for the Nimble SDK (a closed SDK that no registry serves). The tracking servers can't
// be had, so a tracking component only keeps whether it is on.
package com.ea.nimble.tracking;

import com.ea.nimble.Base;

public class Tracking implements ITracking {
    public static final String COMPONENT_ID = "com.ea.nimble.tracking";

    private boolean enabled = false;

    public static ITracking getComponent() {
        return (ITracking) Base.getComponent(COMPONENT_ID);
    }

    @Override
    public void setEnable(boolean enable) {
        enabled = enable;
    }
}
