// Stand-in for Amazon Device Messaging (com.amazon.device.messaging.ADM, push): no registration id unless a test
// sets one with setRegistrationId; startRegister() only records the request, as no ADM service is there to answer.
package com.amazon.device.messaging;

import android.content.Context;
import android.util.Log;

public class ADM {

    private static String registrationId;

    /** How many times startRegister() was called. */
    public static int registerRequests;

    /** For tests: the registration id that getRegistrationId answers (null, the default: not registered). */
    public static void setRegistrationId(String id) {
        registrationId = id;
    }

    public ADM(Context context) {
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void startRegister() {
        registerRequests++;
        Log.i("ADM", "startRegister: no ADM service here, no registration id will come");
    }
}
