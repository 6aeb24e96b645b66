package me.digi.sdk.core.entities;

import java.util.List;

/**
 * Part of the digi.me SDK stand-in (see DigiMeClient): the ids of the user's files.
 */
public class CAFiles {
    public List<String> fileIds;
}
