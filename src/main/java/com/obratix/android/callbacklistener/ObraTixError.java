package com.obratix.android.callbacklistener;

// An error handed to the game: an SDK code (see ErrorMessages) or a server code, and its text.
public class ObraTixError {

    private final int errorCode;

    private final String errorMessage;

    public ObraTixError(int code, String message) {
        this.errorCode = code;
        this.errorMessage = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
