package com.ralnevan.android.ads.log;

/**
 * The message type chosen by the caller sets the log level. It also decides whether the message
 * needs logging to be enabled.
 */
public interface IAtlLogger {
    public enum MessageType {
        GeneralDebug, // Address questions related to code (e.g. What tags did I implement?)

        GeneralInfo, // Address questions related to device state, code (e.g. What tags are Atl known to support?)
        GeneralWarning, // Alert the user to possible problems (e.g. Each advertiser needs its own delegate!)
        GeneralError, // Alert the user about problems (e.g. Oops, some basic piece of functionality is not
                      // available!)

        Header, // Provide a header for a piece of output

        RequestResponseData, // Aid with the effort to figure out why tags are not working properly
        RequestResponseStatus, // Communicate immediate results about request (e.g. success/failure)
        RequestResponseError, // Communicate details regarding problems with firing a request (e.g. Does Atl have the
                              // right tag?)

        IntegrationPoint, // Log key API calls for retracing problems related to misuse (e.g. entering onPause but not
                          // onResume)
        APIEntryPoint, // Log select data for public method executions which are fired as a side effect to calls into
                       // the Atl API. Used to error check the Atl API implementation.
        IntegrationProblem, // Describe problems related to misuse (e.g. failure to provide delegate)

        /**
         * In AtlLogImpl this is logged at debug level only when ATL logging is enabled.
         */
        ConfigData,
        /**
         * In AtlLogImpl this is always logged, at error level.
         */
        ConfigProblem,

        /**
         * In AtlLogImpl this is always logged, at debug level.
         */
        IntegrationStatus,
        /**
         * In AtlLogImpl this is always logged, at info level.
         */
        Event, }

    public abstract void log(MessageType messageType, String tag, String message);

    /**
     * Takes no message type, so it bypasses the type-to-level mapping used by log.
     */
    public abstract void atld(String tag, String message);

    public abstract void log(MessageType messageType, String tag, String message, Throwable throwable);
}
