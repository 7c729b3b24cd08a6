package com.ralnevan.ww.android.network.util;

public final class UrlBuilder
{
    private static Boolean enabled = true;
    
	public static String sessionUrl(final String host, final String appId)
	{
	    return buildUrl(host, appId, "session");
	}
	
	public static String peopleSelfUrl(final String host, final String appId)
	{
		return buildUrl(host, appId, "opensocial/people/@me/@self");
	}

	public static String peopleUrl(final String host, final String appId, final String userId)
	{
		// String.replace substitutes every literal occurrence, throws on a null replacement and
		// does not URL-encode the value.
		return buildUrl(host, appId, "opensocial/people/@userId/@self").replace("@userId", userId);
	}

	public static String authorizeUrl(final String host, final String appId)
	{
		return buildUrl(host, appId, "oauth/authorize");
	}
	
	public static String ngwordUrl(final String host, final String appId)
	{
	    return buildUrl(host, appId, "opensocial/ngword");
	}
	
	public static String appDataUrl( final String host, final String appId )
	{
		return buildUrl(host, appId, "opensocial/appdata/@me/@self/@app");
	}
	
	public static String appDataSelfUrl( final String host, final String appId )
	{
	    // Both branches pass an empty path, so the result is the app base URL ending in a slash.
	    return (enabled) ? buildUrl(host, appId, "")
	                     : buildUrl(host, appId, "");
	}
	
	public static String remoteNotificationUrl( final String host, final String appId )
	{
		return buildUrl( host, appId, "opensocial/remote_notification" );
	}
	
	public static String leaderboardUrl(final String host, final String appId, final String leaderboardId)
	{
		return buildUrl(host, appId, "opensocial/leaderboards/@app/@leaderboardId").replace("@leaderboardId", leaderboardId);
	}
	
	public static String leaderboardIdsUrl(final String host, final String appId, final String leaderboardIds)
	{
		return buildUrl(host, appId, "opensocial/leaderboards/@app/@leaderboardIds").replace("@leaderboardIds", leaderboardIds);
	}
	
	public static String leaderboardsAppUrl(final String host, final String appId)
	{
		return buildUrl(host, appId, "opensocial/leaderboards/@app");
	}

	public static String leaderboardMeAllUrl(final String host, final String appId, final String leaderboardId)
	{
		return buildUrl(host, appId, "opensocial/leaderboards/@app/@leaderboardId/@me/@all").replace("@leaderboardId", leaderboardId);
	}

	public static String leaderboardUserUrl(final String host, final String appId, final String leaderboardId, final String userId)
	{
		return buildUrl(host, appId, "opensocial/leaderboards/@app/@leaderboardId/@userId/@self").replace("@leaderboardId", leaderboardId).replace("@userId", userId);
	}

	public static String leaderboardMeSelfUrl(final String host, final String appId, final String leaderboardId)
	{
		return buildUrl(host, appId, "opensocial/leaderboards/@app/@leaderboardId/@me/@self").replace("@leaderboardId", leaderboardId);
	}

	public static String leaderboardSelfUrl(final String host, final String appId, final String leaderboardId)
	{
		return buildUrl(host, appId, "opensocial/leaderboards/@app/@leaderboardId/@me/@self").replace("@leaderboardId", leaderboardId);
	}

	public static String buildBaseUrl(final String host, final String appKey)
	{
		return buildUrl(host, appKey, "");
	}

	public static String bankUrl(final String host, final String appKey)
	{
		return buildUrl(host, appKey, "");
	}

	private static String buildUrl(final String host, final String appId, final String path)
	{
		// No escaping or slash trimming is done, so a host or appId with a trailing slash yields a
		// double slash.
		return "https://" + host + "/1/" + appId + "/" + path;
	}
}
