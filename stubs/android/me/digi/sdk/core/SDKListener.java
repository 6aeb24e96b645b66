/*
 * Declares the callbacks through which a client reports sessions, authorization, file lists, file
 * contents and accounts, along with their failures.
 */
package me.digi.sdk.core;

import com.google.gson.JsonElement;

import me.digi.sdk.core.entities.CAAccounts;
import me.digi.sdk.core.entities.CAFileResponse;
import me.digi.sdk.core.entities.CAFiles;
import me.digi.sdk.core.internal.AuthorizationException;
import me.digi.sdk.core.session.CASession;

/**
 * Part of the digi.me SDK stand-in (see DigiMeClient): what a listener is told.
 */
public interface SDKListener {
    void sessionCreated(CASession session);

    void sessionCreateFailed(SDKException reason);

    void authorizeSucceeded(CASession session);

    void authorizeDenied(AuthorizationException reason);

    void authorizeFailedWithWrongRequestCode();

    void clientRetrievedFileList(CAFiles files);

    void clientFailedOnFileList(SDKException reason);

    void contentRetrievedForFile(String fileId, CAFileResponse content);

    void jsonRetrievedForFile(String fileId, JsonElement content);

    void contentRetrieveFailed(String fileId, SDKException reason);

    void accountsRetrieved(CAAccounts accounts);

    void accountsRetrieveFailed(SDKException reason);
}
