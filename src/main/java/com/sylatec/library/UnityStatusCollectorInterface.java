package com.sylatec.library;

import app.config.SdkEntry;

/**
 * A status collector that the game hands to SylaTecSDK.setStatusCollector; its collectStatus
 * fills the status report.
 */
public interface UnityStatusCollectorInterface extends SdkEntry.StatusCollector {
}
