package com.ralnevan.ww.android.resource;

import android.content.Context;
import android.content.res.Resources;

/**
 * Looks up Android resource IDs by name. The Resources object and the
 * package name are cached on first use.
 */
public final class ResourceLookup
{
    /**
     * Filled from the first context passed. Later contexts don't replace them, so every lookup
     * uses that context's resources and package name.
     */
    private static Resources resources = null;
    private static String packageName = null;
    
    /**
     * Return the specified resource ID using a direct lookup from the Android
     * Resource object.
     */
    private static final int findResourceId(final Context context, final String name, final String type) {
        if(resources == null) {
            resources = context.getResources();
        }
        if(packageName == null) {
            packageName = context.getPackageName();
        }
        // getIdentifier returns 0 when no resource of that name and type exists, so callers get 0
        // rather than an exception.
        return resources.getIdentifier(name, type, packageName);
    }
    
    /**
     * Return the specified string resource ID using a direct lookup from the Android
     * Resource object.
     */
    public static final int getStringId(final Context context, final String name) {
        // The public getters differ only in the resource type string passed to getIdentifier.
        return findResourceId(context, name, "string");
    }
    
    /**
     * Return the specified drawable resource ID using a direct lookup from the Android
     * Resource object.
     */
    public static final int getDrawableId(final Context context, final String name) {
        return findResourceId(context, name, "drawable");
    }
    
    /**
     * Return the specified view resource ID using a direct lookup from the Android
     * Resource object.
     */
    public static final int getViewId(final Context context, final String name) {
        return findResourceId(context, name, "id");
    }
    
    /**
     * Return the specified layout resource ID using a direct lookup from the Android
     * Resource object. 
     */
    public static final int getLayoutId(final Context context, final String name) {
        return findResourceId(context, name, "layout");
    }
    
    /**
     * Return the specified menu resource ID using a direct lookup from the Android
     * Resource object.
     */
    public static final int getMenuId(final Context context, final String name) {
        return findResourceId(context, name, "menu");
    }
    
    /**
     * Return the specified style resource ID using a direct lookup from the Android
     * Resource object.
     */
    public static final int getStyleId(final Context context, final String name) {
        return findResourceId(context, name, "style");
    }

    /**
     * Return the specified color resource ID using a direct lookup from the Android
     * Resource object.
     */
    public static final int getColorId(final Context context, final String name) {
        return findResourceId(context, name, "color");
    }

    /**
     * Return the specified dimension resource ID using a direct lookup from the Android
     * Resource object.
     */
    public static final int getDimenId(final Context context, final String name) {
        return findResourceId(context, name, "dimen");
    }
}
