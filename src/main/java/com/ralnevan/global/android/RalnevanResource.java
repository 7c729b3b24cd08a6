/*
 * Turns resource names into Android resource ids through ResourceLookup, using the context held by
 * the RalnevanImpl singleton, so lookups depend on initialize having stored that context. Every id
 * method passes the context through unchecked; only getString checks it first.
 */
package com.ralnevan.global.android;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.resource.ResourceLookup;

@PrivateAPI
public class RalnevanResource {

	public static final int getResourceId(String resourceName) {
		return ResourceLookup.getStringId(RalnevanImpl.getInstance().getContext(), resourceName);
	}

	public static final int getLayoutId(String resourceName) {
		return ResourceLookup.getLayoutId(RalnevanImpl.getInstance().getContext(), resourceName);
	}

	public static final int getDrawableId(String resourceName) {
		return ResourceLookup.getDrawableId(RalnevanImpl.getInstance().getContext(), resourceName);
	}

	public static final int getStyleId(String resourceName) {
		return ResourceLookup.getStyleId(RalnevanImpl.getInstance().getContext(), resourceName);
	}

	public static final int getColorId(String resourceName) {
		return ResourceLookup.getColorId(RalnevanImpl.getInstance().getContext(), resourceName);
	}

	public static final int getDimenId(String resourceName) {
		return ResourceLookup.getDimenId(RalnevanImpl.getInstance().getContext(), resourceName);
	}

	/**
	 * A null context logs an error and yields an empty string, which lets getSDKVersion run before
	 * initialize without failing.
	 */
	public static String getString(int resourceId) {
	    if (RalnevanImpl.getInstance().getContext() == null) {
	        Logger.error("RalnevanResource", "getString - context is null. Please call Ralnevan.initialize first");
	        return "";
	    }
		return RalnevanImpl.getInstance().getContext().getString(resourceId);
	}

}
