// Stand-in for the Chartboost SDK 4.x delegate type (com.chartboost.sdk.ChartboostDelegate); the project passes null, so it declares nothing.
package com.chartboost.sdk;

public interface ChartboostDelegate {
}
