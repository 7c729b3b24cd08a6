// Stand-in for the Chartboost SDK 4.x logging levels (com.chartboost.sdk.Libraries.CBLogging).
package com.chartboost.sdk.Libraries;

public class CBLogging {

    public enum Level { NONE, INTEGRATION, ALL }
}
