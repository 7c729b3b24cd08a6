/*
 * Writes categorised messages to Android's Log, choosing a level and a gate from each message
 * type. A single shared instance comes from getInstance, and its switch starts off. Until
 * setAtlLoggingEnabled(true) is called, GeneralDebug, GeneralInfo, RequestResponseData,
 * APIEntryPoint and ConfigData messages are dropped. Every other type is written whatever the
 * switch says. Each tag gets an "ATL " prefix and the message type name as a suffix.
 */
package com.ralnevan.android.ads.log;

import android.util.Log;

public class AtlLogImpl implements IAtlLogger {

    private static final boolean ATL_DEBUG_OUTPUT = false;

    /**
     * Starts null; the first getInstance call creates the instance and later calls return the same
     * object.
     */
    private static AtlLogImpl mInstance = null;

    /**
     * Gates the verbose message types in log; false until a caller sets it.
     */
    private boolean mAtlLoggingEnabled;

    private AtlLogImpl() {
        mAtlLoggingEnabled = false;
    }

    public static AtlLogImpl getInstance() {
        if (mInstance == null) {
            mInstance = new AtlLogImpl();
        }

        return mInstance;
    }

    public void setAtlLoggingEnabled(boolean enable) {
        mAtlLoggingEnabled = enable;
    }

    public boolean getAtlLoggingEnabled() {
        return mAtlLoggingEnabled;
    }

    @Override
    public void atld(String tag, String message) {
    }

    @Override
    public void log(MessageType messageType, String tag, String message) {
        // Passes a null throwable, so only the message is logged with no stack trace.
        this.log(messageType, tag, message, null);
    }

    @Override
    public void log(MessageType messageType, String tag, String message, Throwable throwable) {
        // With these defaults, a type the switch does not match is dropped: allow stays false and
        // level 0 matches no case below.
        boolean allowMessageToBeLogged = false;
        int logLevel = 0;

        // Example: ConfigData while the switch is off gives allow false and nothing is written;
        // ConfigProblem is always allowed and goes out at ERROR.
        switch (messageType) {
            case GeneralDebug:
                allowMessageToBeLogged = getAtlLoggingEnabled();
                logLevel = Log.DEBUG;
                break;
            case GeneralInfo:
                allowMessageToBeLogged = getAtlLoggingEnabled();
                logLevel = Log.INFO;
                break;
            case GeneralWarning:
                allowMessageToBeLogged = true;
                logLevel = Log.WARN;
                break;
            case GeneralError:
                allowMessageToBeLogged = true;
                logLevel = Log.ERROR;
                break;

            case Header:
                allowMessageToBeLogged = true;
                logLevel = Log.INFO;
                break;

            case RequestResponseStatus:
                allowMessageToBeLogged = true;
                logLevel = Log.INFO;
                break;
            case RequestResponseError:
                allowMessageToBeLogged = true;
                logLevel = Log.ERROR;
                break;
            case RequestResponseData:
                allowMessageToBeLogged = getAtlLoggingEnabled();
                logLevel = Log.DEBUG;
                break;

            case IntegrationPoint:
                allowMessageToBeLogged = true;
                logLevel = Log.DEBUG;
                break;
            case APIEntryPoint:
                allowMessageToBeLogged = getAtlLoggingEnabled();
                logLevel = Log.DEBUG;
                break;
            case IntegrationProblem:
                allowMessageToBeLogged = true;
                logLevel = Log.ERROR;
                break;

            case ConfigData:
                allowMessageToBeLogged = getAtlLoggingEnabled();
                logLevel = Log.DEBUG;
                break;
            case ConfigProblem:
                allowMessageToBeLogged = true;
                logLevel = Log.ERROR;
                break;

            case IntegrationStatus:
                allowMessageToBeLogged = true;
                logLevel = Log.DEBUG;
                break;
            case Event:
                allowMessageToBeLogged = true;
                logLevel = Log.INFO;
                break;

            default:
                break;
        }

        if (allowMessageToBeLogged) {
            // Example: tag "AdevenReporter" with type ConfigProblem yields "ATL AdevenReporter
            // ConfigProblem", because an enum's toString is its name.
            String TAG = makeAtlTag(tag) + " " + messageType;
            // Maps the level to the matching Log method; any level not listed writes nothing.
            switch (logLevel) {
            case Log.VERBOSE:
                Log.v(TAG, message, throwable);
                break;
            case Log.DEBUG:
                Log.d(TAG, message, throwable);
                break;
            case Log.INFO:
                Log.i(TAG, message, throwable);
                break;
            case Log.WARN:
                Log.w(TAG, message, throwable);
                break;
            case Log.ERROR:
                Log.e(TAG, message, throwable);
                break;
            }
        }
    }

    /**
     * Prepends "ATL " to the caller's tag, so "Foo" becomes "ATL Foo"; log uses it to build every
     * tag.
     */
    public static String makeAtlTag(String tag) {
        return "ATL " + tag;
    }
}
