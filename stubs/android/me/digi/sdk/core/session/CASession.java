package me.digi.sdk.core.session;

/**
 * Part of the digi.me SDK stand-in (see DigiMeClient): an authorized session.
 */
public class CASession {
}
