// Stand-in for the Nimble SDK (a closed SDK that no registry serves): the push server's callbacks.
package com.ea.eadp.pushnotification.listeners;

public interface IPushListener {
    void onRegistrationSuccess(int httpResponseCode, String data);

    void onTrackingSuccess(int httpResponseCode, String data);

    void onGetInAppSuccess(int httpResponseCode, String data);

    void onConnectionError(int httpResponseCode, String data);
}
