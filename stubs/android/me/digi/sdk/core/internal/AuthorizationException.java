package me.digi.sdk.core.internal;

import me.digi.sdk.core.SDKException;

/**
 * Part of the digi.me SDK stand-in (see DigiMeClient): why access was not authorized.
 */
public class AuthorizationException extends SDKException {
    public AuthorizationException(String message) {
        super(message);
    }
}
