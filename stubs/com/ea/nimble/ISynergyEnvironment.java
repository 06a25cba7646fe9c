// Stand-in for the Nimble SDK (a closed SDK that no registry serves): the device's id.
package com.ea.nimble;

public interface ISynergyEnvironment {
    String getEADeviceId();
}
