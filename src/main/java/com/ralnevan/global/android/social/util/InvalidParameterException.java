/*
 * Checked exception that can carry an integer error id, read back through getErrorId; the
 * no-argument form leaves it at 0.
 */
package com.ralnevan.global.android.social.util;

public class InvalidParameterException extends Exception {

    private static final long serialVersionUID = 1L;
    
    int errorId;
    
    public InvalidParameterException() {}

    public InvalidParameterException(int theErrorID) {
        errorId = theErrorID;
    }

    public int getErrorId() {
        return errorId;
    }

}
