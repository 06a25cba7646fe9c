// Stand-in for the Nimble SDK (a closed SDK that no registry serves): the user's ids.
package com.ea.nimble;

public interface ISynergyIdManager {
    String getSynergyId();

    String getAnonymousSynergyId();
}
