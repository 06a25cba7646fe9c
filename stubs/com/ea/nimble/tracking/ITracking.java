// Stand-in for the Nimble SDK (a closed SDK that no registry serves): a tracking component.
package com.ea.nimble.tracking;

public interface ITracking {
    void setEnable(boolean enable);
}
