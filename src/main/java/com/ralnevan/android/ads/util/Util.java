/*
 * Looks up app resources by name at runtime and reads the app's version name. getString, getBool
 * and getInt all go through getId, which searches the app's own package by resource type. getId
 * returns 0 when the resource is absent, so each caller falls back to null or a default. When the
 * package tested by checkIfAmazon is installed, every lookup name gets an "AMZ" prefix first. The
 * masking helpers replace all but a trailing part of a string with asterisks.
 */
package com.ralnevan.android.ads.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ralnevan.android.ads.log.AtlLogImpl;
import com.ralnevan.android.ads.log.IAtlLogger;

import java.util.List;
import java.util.Locale;

public abstract class Util {

	private static final String TAG = "Util";

	public static String getString(Context context, String name) {
		int id = getId(context, name);
		// A zero id means not found, and getId has already logged it.
		return (id != 0) ? context.getString(id) : null;
	}

	public static boolean getBool(Context context, String name, boolean defaultValue) {
		int id = getId(context, name, "bool");
		return (id != 0) ? context.getResources().getBoolean(id) : defaultValue;
	}

	public static int getId(Context context, String name) {
		return getId(context, name, "string");
	}
	
	/**
	 * Scans every installed application for one package name, and does so again on each getId
	 * call.
	 */
	private static boolean checkIfAmazon(Context context)
	{
		  boolean isAmazon=false;
		  final PackageManager pm=context.getPackageManager();
		  List<ApplicationInfo> packages=pm.getInstalledApplications(0);
		  for(int i = 0; i < packages.size(); i++){
		   ApplicationInfo packageInfo = packages.get(i);
		   String packNam = packageInfo.packageName;
		   if("com.amazon.venezia".equals(packNam)) {
		    isAmazon=true;
		    break;
		   }
		  }
		  return isAmazon;
	}

	public static int getId(Context context, String name, String type) {
		
		if (checkIfAmazon(context)) {
			StringBuffer finalName = new StringBuffer("AMZ");
			 name =  finalName.append(name).toString();
		}
		
		// Builds a fully qualified name such as pkg:string/name, so getIdentifier needs no
		// separate type or package arguments; it returns 0 when no such resource exists.
		int result = context.getResources().getIdentifier(
				String.format(Locale.getDefault(), "%s:%s/%s", context.getPackageName(), type, name), null, null);
		if (result == 0)
			AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralError, TAG, "ATL: Resource not found " + name);
		return result;
	}

	public static Integer getInt(Context context, String name) {
		Integer result = null;
		String value = getString(context, name);
		if (value != null) {
			try {
				// Text that cannot be parsed leaves the result null, the same as a missing
				// resource.
				result = Integer.parseInt(value);
			} catch (NumberFormatException nfe) {
			}
		}
		return result;
	}
	
	public static String getAppVersion(Context context) {
		String appVersion = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralError, TAG, "Package not found: " + context.getPackageName(), e);
		}
		return appVersion;
	}
	
	/**
	 * Clamps exposedLength into the range 0 to length, then emits (length minus exposed) asterisks
	 * followed by the last exposed characters; null or empty input comes back unchanged. For
	 * example, "abcdefgh" with 3 gives "*****fgh".
	 */
	public String semiDesensitize(String value, int exposedLength) {
		String erstwhilePii = value;
		if (erstwhilePii != null && erstwhilePii.length() > 0) {
			if (exposedLength < 0) {
				exposedLength = 0;
			}
			int stashedPiiLength = erstwhilePii.length();
			if (exposedLength > stashedPiiLength) {
				exposedLength = stashedPiiLength;
			}
			StringBuffer truncationBuffer = new StringBuffer(stashedPiiLength);
			// Mask everything except the trailing exposed characters.
			for (int i = stashedPiiLength - exposedLength - 1; i >= 0; --i) {
				truncationBuffer.append('*');
			}
			truncationBuffer.append(erstwhilePii, stashedPiiLength - exposedLength, stashedPiiLength);
			erstwhilePii = truncationBuffer.toString();
		}
		return erstwhilePii;
	}
	
	public String semiDesensitize(String value) {
		// Leave a default 25% portion exposed.
		return (value != null) ? semiDesensitize(value, (int) (value.length() * 0.25D)) : value;
	}
}
