package com.ralnevan.ww.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.ralnevan.global.android.util.Logger;

import java.util.List;

import org.json.JSONObject;

public final class SamsungAppsChecker
{
	private static JSONObject extras = new JSONObject();

	public static boolean isSamsungAppsInstalled(Context context)
    {
		boolean installed = false;
		Intent samsungAppsSchemeIntent = new Intent();
		samsungAppsSchemeIntent.setData(Uri.parse("samsungapps://ProductDetails/"));
		PackageManager packageManager = context.getPackageManager();
		// Flag 0 applies no extra match filtering; an empty list means no handler exists, so the
		// method returns false.
		List<ResolveInfo> samsungAppsSchemeList = packageManager.queryIntentActivities(samsungAppsSchemeIntent, 0);
		if(samsungAppsSchemeList.size()  > 0)
		{
			installed = true;
		}
		Logger.debug("SamsungDistribution", "isSamsungAppsInstalled(): " + installed);
		return installed;
    }

}
