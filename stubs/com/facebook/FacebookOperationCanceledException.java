// Stand-in for the Facebook SDK 3.x com.facebook.FacebookOperationCanceledException: the user cancelled the log-in.
package com.facebook;

public class FacebookOperationCanceledException extends RuntimeException {

    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
