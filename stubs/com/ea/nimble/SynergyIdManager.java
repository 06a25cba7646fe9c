// Stand-in for the Nimble SDK (a closed SDK that no registry serves). The identity server can't be
// had: ApplicationLifecycle makes the ids on the device at the first startup and keeps them.
package com.ea.nimble;

public class SynergyIdManager implements ISynergyIdManager {
    private static final SynergyIdManager component = new SynergyIdManager();

    public static ISynergyIdManager getComponent() {
        return component;
    }

    @Override
    public String getSynergyId() {
        return Base.preference(ApplicationLifecycle.SYNERGY_ID);
    }

    @Override
    public String getAnonymousSynergyId() {
        return Base.preference(ApplicationLifecycle.ANONYMOUS_SYNERGY_ID);
    }
}
