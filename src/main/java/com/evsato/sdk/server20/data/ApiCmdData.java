/*
 * Pairs an ApiCommand with the argument array that goes with it. setObjects stores the caller's
 * array itself, so later changes to that array show through getObjects.
 */
package com.evsato.sdk.server20.data;

import com.evsato.sdk.server20.token.ApiCommand;

import java.io.Serializable;

/**
 * API command with its arguments
 */

public class ApiCmdData implements Serializable {
    private ApiCommand apiCommand;
    private Object[] objects;

    public ApiCommand getApiCommand() {
        return apiCommand;
    }

    public void setApiCommand(ApiCommand apiCommand) {
        this.apiCommand = apiCommand;
    }

    public Object[] getObjects() {
        return objects;
    }

    public void setObjects(Object[] objects) {
        this.objects = objects;
    }
}
