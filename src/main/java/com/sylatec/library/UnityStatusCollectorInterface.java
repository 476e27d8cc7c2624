package com.sylatec.library;

/**
 * A status collector that the game hands to SylaTecSDK.setStatusCollector; the SDK keeps it.
 */
public interface UnityStatusCollectorInterface {
}
