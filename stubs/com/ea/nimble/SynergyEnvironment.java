// Stand-in for the Nimble SDK (a closed SDK that no registry serves). The identity server can't be
// had: ApplicationLifecycle makes the device id once per install and keeps it.
package com.ea.nimble;

public class SynergyEnvironment implements ISynergyEnvironment {
    private static final SynergyEnvironment component = new SynergyEnvironment();

    public static ISynergyEnvironment getComponent() {
        return component;
    }

    @Override
    public String getEADeviceId() {
        return Base.preference(ApplicationLifecycle.DEVICE_ID);
    }
}
