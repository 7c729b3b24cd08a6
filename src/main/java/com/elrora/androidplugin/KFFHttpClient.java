package com.elrora.androidplugin;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;

/** The HTTP client of the game's requests (KFFHttpRequest.SendRequest): Apache's default client. The Context may be null. */
public class KFFHttpClient extends DefaultHttpClient {

	public KFFHttpClient(Context context) {
		super();
	}
}
