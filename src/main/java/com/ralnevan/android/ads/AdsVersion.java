/*
 * Constant build stamp and version string for the ads library.
 */
package com.ralnevan.android.ads;

public interface AdsVersion {
  String BUILD = "20140729-2233";
  String VERSION = "2.5.3";
}
