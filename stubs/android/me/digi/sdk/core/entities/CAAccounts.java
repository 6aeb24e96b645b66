package me.digi.sdk.core.entities;

import android.text.TextUtils;

import java.util.List;

/**
 * Part of the digi.me SDK stand-in (see DigiMeClient): the user's accounts, each named by its
 * service.
 */
public class CAAccounts {
    public List<String> accounts;

    public String getAllServiceNames() {
        return TextUtils.join(", ", accounts);
    }
}
