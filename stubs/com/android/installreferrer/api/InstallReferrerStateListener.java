/*
 * Stand-in for the store's install-referrer client library (outside code, not served): the listener that
 * InstallReferrerClient.startConnection answers.
 */
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {

    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
