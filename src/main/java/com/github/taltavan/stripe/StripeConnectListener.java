/*
 * Callback interface reporting connect, disconnect and error events to an implementer.
 */
package com.github.taltavan.stripe;

public interface StripeConnectListener {

    void onConnected();

    void onDisconnected();

    /**
     * The error arrives only as a message string.
     */
    void onError(String error);

}
