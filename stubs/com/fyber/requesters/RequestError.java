package com.fyber.requesters;

/**
 * Stand-in for the Fyber SDK's request error.
 */
public class RequestError {

    private final String mDescription;

    RequestError(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }
}
