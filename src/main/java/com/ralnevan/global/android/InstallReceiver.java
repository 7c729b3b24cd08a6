/*
 * Handles the Play Store install-referrer broadcast and ignores every other action. It writes the
 * raw referrer to one private file on every delivery, and the URL-decoded referrer to a second
 * file only if that file does not yet exist, so the first decoded value is kept. It then forwards
 * the same intent, in key order, to each receiver class named in its own manifest meta-data.
 * readInstallReferrer later returns the decoded value from the second file, or null.
 */
package com.ralnevan.global.android;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ralnevan.global.android.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;

/**
 * This class is a receiver for the INSTALL_REFERRER intent. The purpose of this class is to
 * catch the install referrer passed by Android and forward the intent to the receivers
 * listed in its meta data.
 * 
 * The class will also manage the persistence of the referrer in private storage
 * 
 */
public class InstallReceiver extends BroadcastReceiver {

	private static final String TAG = "InstallReceiver";

	/**
	 * Raw referrer file, truncated and rewritten on every INSTALL_REFERRER broadcast.
	 */
	private static final String REFERRER_FILE_NAME = "referrer";
	/**
	 * Decoded referrer file, written once and read by readInstallReferrer.
	 */
	private static final String REFERRER_DATA_FILE_NAME = "installreferrer";

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String intentAction = intent.getAction();

		// The constant is written first, so a null action is not equal and the broadcast returns
		// early without throwing.
		if(!"com.android.vending.INSTALL_REFERRER".equals(intentAction)){
			Logger.verbose(TAG, "Intent received but wasn't INSTALL_REFERRER. Ignoring.");
			return;
		}

		Logger.info(TAG, "Install intent was received.");

		//Write referrer string to file:
		try {
			String referrerString = intent.getStringExtra("referrer");
			// FileWriter truncates the file on open. If the extra is missing, write throws, the
			// catch logs it, and the file is left empty.
			File file = new File(context.getFilesDir().getAbsolutePath() + "/" + REFERRER_FILE_NAME);
			FileWriter fw = new FileWriter(file);
			try {
				fw.write(referrerString);
			} finally {
				fw.close();
			}
		} catch (Exception e) {
			Logger.error(TAG, "Couldn't write install referrer to file", e);
		}

		// Persist the install referrer if possible:
		final String referrerRaw = intent.getStringExtra("referrer");
		if (referrerRaw != null) {
			String referrer = referrerRaw;
			try {
				// Turns %xx escapes into characters and '+' into a space, for example
				// "utm_source%3Dabc+x" becomes "utm_source=abc x".
				referrer = URLDecoder.decode(referrerRaw);
			} catch (IllegalArgumentException e) {
				// a malformed escape: the referrer is kept as sent
			}
			try {
				// Opening the file is only an existence check. Any failure to open counts as
				// missing and leads to a fresh write.
				FileInputStream fis = context.openFileInput(
						REFERRER_DATA_FILE_NAME);
				Logger.info(TAG, "install referrer already set. Will not override");
				fis.close();
			} catch (Exception e) {
				Logger.info(TAG, "Referrer file doesn't exist, writing new file");
				try {
					FileOutputStream fos = context.openFileOutput(
							REFERRER_DATA_FILE_NAME,
							Context.MODE_PRIVATE);
					try {
						// The string is encoded with the platform default charset, the same one
						// readInstallReferrer decodes with.
						fos.write(referrer.getBytes());
						Logger.info(TAG, "set " + referrer + " to " + context.getFilesDir().getPath());
					} finally {
						fos.close();
					}
				} catch (Exception e1) {
					Logger.error(TAG, "Failed to write install referrer.", e1);
				}
			}
		} else {
			Logger.warn(TAG, "Referrer not found");
		}

		// Forward the intent to other receivers specified in the meta data:
		forwardIntent(context.getApplicationContext(), intent);
	}

	/**
	 * Reads this receiver's own meta-data. Keys are sorted so forwarding follows key order, for
	 * example "forward.to.a" before "forward.to.b". Each named class is created through its
	 * no-argument constructor and called synchronously. A failure in one target is logged and does
	 * not stop the rest.
	 */
	private static void forwardIntent(Context context, Intent intent) {
		final PackageManager pm = context.getPackageManager();
		if (pm != null) {
			try {
				final ComponentName componentName = new ComponentName(context,
						InstallReceiver.class);
				final ActivityInfo receiverInfo = pm.getReceiverInfo(
						componentName, PackageManager.GET_META_DATA);
				if (receiverInfo != null && receiverInfo.metaData != null
						&& receiverInfo.metaData.keySet() != null) {
					final Bundle metaData = receiverInfo.metaData;

					final ArrayList<String> keys = new ArrayList<String>(
							metaData.keySet());
					Collections.sort(keys);
					for (final String key : keys) {
						if (key.startsWith("forward.to.")) {
							final String name = metaData.getString(key);
							try {
								Logger.info(TAG, String.format("Forwarding intent to %s", name));
								// The meta-data value must be a fully qualified BroadcastReceiver
								// class name. Any other class fails the cast and is logged as an
								// error.
								final Class<?> clazz = Class.forName(name);
								final BroadcastReceiver receiver = (BroadcastReceiver) clazz
										.newInstance();
								receiver.onReceive(context, intent);
							} catch (final ClassNotFoundException e) {
								Logger.warn(TAG, String.format("Class doesn't exist (ignoring): %s",
										name));
							} catch (final Exception e) {
								Logger.error(TAG, "Failed to forward intent", e);
							}
						}
					}
				}
			} catch (final PackageManager.NameNotFoundException e) {
				Logger.error(TAG, "Failed to forward intent. Couldn't get meta data.");
			}
		}
	}

	/**
	 * Reads the whole decoded-referrer file in 512-byte chunks. Returns null if the file is absent
	 * or reading fails.
	 */
	public static String readInstallReferrer(Context context) {
		String referrer = null;
		try {

			FileInputStream fis = context.openFileInput(REFERRER_DATA_FILE_NAME);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			int len;

			while ((len = fis.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}

			buffer = bos.toByteArray();
			fis.close();
			referrer = new String(buffer, 0 , buffer.length);
			Logger.info(TAG, "get " + referrer + " from " + context.getFilesDir().getPath());
		} catch (Exception e) {
			Logger.info(TAG, "Install referrer file not found which may be because the app wasn't installed from google play");
		}

		return referrer;
	}
}
