package me.digi.sdk.core.entities;

/**
 * Part of the digi.me SDK stand-in (see DigiMeClient): a file's raw content, which the stand-in
 * never hands out, as files are fetched as JSON.
 */
public class CAFileResponse {
}
