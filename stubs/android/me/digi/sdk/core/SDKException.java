package me.digi.sdk.core;

/**
 * Part of the digi.me SDK stand-in (see DigiMeClient): why a call failed.
 */
public class SDKException extends Exception {
    public SDKException(String message) {
        super(message);
    }
}
