/*
 * Turns a received push intent into an in-app RemoteMessage notification and a status bar
 * notification. Two payload layouts are read: flat extras, which are marked by an "id" key, and a
 * "payload" JSON string holding an "aps" object. An allowed remote openurl replaces the app's
 * launch intent with a view intent. The status bar entry uses a custom layout on Gingerbread and
 * later, with an optional icon downloaded within a time budget counted from startTime. Its tag is
 * the collapse key, so repeats replace earlier entries.
 */
package com.ralnevan.global.android.c2dm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.notification.Notification;
import com.ralnevan.global.android.notification.NotificationCenter;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.resource.ResourceLookup;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationEmitter implements MessageHandler {
	/**
     * Takes the intent of a C2DM message and create a status bar notification.
     */
	@Override
	public final void process(Context context, Intent intent, long startTime) {
		Logger.debug("NotificationEmitter", "Processing remote notification: " + intent.toString());
		try {
			Intent notificationIntent =
					context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			// Tapping opens the app's launcher activity, and SINGLE_TOP reuses that activity when
			// it is already on top.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// The untouched message extras travel under "__ralnevan_intent" so the opened activity
			// can read the raw message.
			notificationIntent.putExtra("__ralnevan_intent", intent.getExtras());

			String iconUrl = null;
			String style = null;
			String openUrl = null;
			boolean playSound = false;
			String collapseKey;
			// Defaults to true; only an explicit zero turns off the openurl redirect.
			boolean remote = true;
            String message;

			Bundle extras = intent.getExtras();
			Set<String> keys = extras.keySet();
			Iterator<String> iterate = keys.iterator();
			Logger.debug("NotificationEmitter", "Notification bundle data");
			while (iterate.hasNext()) {
				String key = iterate.next();
				Logger.debug("NotificationEmitter", key + " : " + extras.getString(key));
			}
			JSONObject extra = null;
			// The presence of an "id" key selects the flat-extras layout; anything else must carry
			// a "payload".
			if (extras.containsKey("id")) {
				// "remote" may arrive as a string or an int: "0" gives false, "2" or "abc" gives
				// true, and an absent key falls to getInt's default of 1, giving true.
				Object remoteValObj = extras.get("remote");
	            if (remoteValObj instanceof String) {
	                String remoteString = (String) remoteValObj;
	                try {
	                    remote = (Integer.parseInt(remoteString) != 0);
	                } catch (NumberFormatException e) {
	                    remote = true;
	                }
	            } else {
	                remote = extras.getInt("remote", 1) != 0;
	            }
				if (extras.containsKey("extras")) {
					extra = new JSONObject(extras.getString("extras"));
					// optString without a default yields "" when "openurl" is missing, which then
					// fails the scheme test below.
					openUrl = extra.optString("openurl");
				}
				message = extras.getString("message");
				style = extras.getString("style");
				iconUrl = extras.getString("iconUrl");
				collapseKey = extras.getString("collapseKey");
				// A present but empty "sound" means silent, while an absent key means the default
				// sound plays.
				if (extras.containsKey("sound")) {
					String sound = extras.getString("sound");
					playSound = sound != null && sound.length() != 0;
				} else {
					playSound = true;
				}

				notificationIntent.putExtras(extras);

			} else {
				Logger.debug("NotificationEmitter", "extras has aps");
				// Without "payload" nothing at all is shown, neither the in-app notification nor
				// the status bar one.
				if (!extras.containsKey("payload")) {
					Logger.error("NotificationEmitter", "Payload is not set! Dismissing notification");
					// dismiss
					return;
				}
				String compressedExtras = extras.getString("payload");
				extra = new JSONObject(compressedExtras);
				// A missing "aps" or "aps.alert" throws JSONException, which the outer catch logs,
				// and no notification is shown.
				JSONObject aps = extra.getJSONObject("aps");
				openUrl = extra.optString("openurl", null);
				message = aps.getString("alert");
				collapseKey = aps.optString("collapseKey", null);
				if (aps.has("sound")) {
					String sound = aps.getString("sound");
					playSound = sound != null && sound.length() != 0;
				} else {
					playSound = true;
				}

				// The payload is parsed a second time so that removing "aps" here leaves extra
				// intact for the in-app payload.
				JSONObject customParams = new JSONObject(compressedExtras);
				customParams.remove("aps");
				Iterator<?> keySet = customParams.keys();
				while (keySet.hasNext()) {
					String key = keySet.next().toString();
					notificationIntent.putExtra(key, customParams.getString(key));
				}
			}

			if (openUrl != null && (
					(openUrl.indexOf("market://") == 0) ||
					(openUrl.indexOf("http://") == 0) ||
					(openUrl.indexOf("https://") == 0) ||
					(openUrl.indexOf("samsungapps://") == 0) )
					&& remote) {
				notificationIntent = new Intent(Intent.ACTION_VIEW);
				notificationIntent.setData(Uri.parse(openUrl));
			}

			PackageManager packageManager = context.getPackageManager();

			ApplicationInfo appInfo =
					packageManager.getApplicationInfo(context.getPackageName(), 0);
			CharSequence appLabel = "";
			if (appInfo != null) {
				appLabel = packageManager.getApplicationLabel(appInfo);
			}

			// Prefers a drawable named "icon" from the app's resources; a return of 0 means it was
			// not found, and the application icon is used instead.
			int iconId = ResourceLookup.getDrawableId(context, "icon");
			if (iconId == 0) {
				iconId = appInfo.icon;
			}

			// Kept in its own try so a JSON failure in the in-app post does not stop the status
			// bar notification.
			try {
				JSONObject jsonNotification = new JSONObject();
				jsonNotification.put("message", message);
				if (extra != null) {
					// badge and sound are stripped from extra itself before it becomes the in-app
					// payload.
					if (extra.has("badge")) {
						extra.remove("badge");
					}
					if (extra.has("sound")) {
						extra.remove("sound");
					}
				} else {
					// With no extras, the payload becomes "{}" rather than being absent.
					extra = new JSONObject();
				}
				jsonNotification.put("payload", extra.toString());
				Notification notification = Notification.__private.create("RemoteMessage");
				notification.initWithJson(jsonNotification);
				NotificationCenter.__private.getInstance().postNotification(notification);
			} catch (JSONException e) {
				// the status bar notification is still shown
			}

			// The in-app notification has already been posted at this point, so a missing icon
			// only skips the status bar entry.
			if (iconId == 0) {
				Logger.error("NotificationEmitter", "No notification icon found, unable to create notification");
			} else {
				int layoutId;
				String when;
				Date currentTime = new Date();

				// one pending intent per collapse key, as the notification is one per collapse key
				PendingIntent contentIntent = PendingIntent.getActivity(context, collapseKey == null ? 0 : collapseKey.hashCode(),
						notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				android.app.Notification openNotification = new android.app.Notification(iconId, message,currentTime.getTime());

				// Custom RemoteViews are used only from Gingerbread on; older versions use the
				// built-in layout through setLatestEventInfo.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					// Style "largeIcon" uses the large layout with the locale's default date and
					// time; any other style shows only the time, e.g. "3:07 PM".
					if ("largeIcon".equals(style)) {
						layoutId = ResourceLookup.getLayoutId(context, "ralnevan_notification_largeicon");
						when = DateFormat.getInstance().format(currentTime);
					} else {
						layoutId = ResourceLookup.getLayoutId(context, "ralnevan_notification_normal");
						when = new SimpleDateFormat("h:mm a").format(currentTime);
					}
					RemoteViews contentView = new RemoteViews(context.getPackageName(), layoutId);

					// The download blocks this thread for at most the wait computed in
					// fetchBitmap; a null result falls back to iconId.
					if (iconUrl != null && iconUrl.length() != 0) {
						Bitmap bitmapIcon = fetchBitmap(iconUrl, startTime);
						if (bitmapIcon != null) {
							contentView.setImageViewBitmap(ResourceLookup.getViewId(context, "ralnevan_notification_image"), bitmapIcon);
						} else {
							Logger.error("NotificationEmitter", "Invalid icon URL: " + iconUrl);
							contentView.setImageViewResource(ResourceLookup.getViewId(context, "ralnevan_notification_image"), iconId);
						}
					} else {
						contentView.setImageViewResource(ResourceLookup.getViewId(context, "ralnevan_notification_image"), iconId);
					}
					contentView.setTextViewText(ResourceLookup.getViewId(context, "ralnevan_notification_title"), appLabel);
					contentView.setTextViewText(ResourceLookup.getViewId(context, "ralnevan_notification_text"), message);
					contentView.setTextViewText(ResourceLookup.getViewId(context, "ralnevan_notification_time"), when);

					openNotification.contentView = contentView;
					openNotification.contentIntent = contentIntent;
				} else {
					openNotification.setLatestEventInfo(context.getApplicationContext(),appLabel,message,contentIntent);
				}

				// Tapping dismisses the notification.
				openNotification.flags |= android.app.Notification.FLAG_AUTO_CANCEL;

				if (playSound) {
					openNotification.defaults |=android.app.Notification.DEFAULT_SOUND;
				}

				NotificationManager nm = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// With the collapse key as tag and a fixed id of 1, a new message with the same
				// key replaces the earlier one, and messages without a key share the null tag and
				// replace each other.
				nm.notify(collapseKey, 1, openNotification);
			}
		} catch (JSONException e) {
			// A JSON or package lookup failure skips the rest of the method, so no status bar
			// notification appears.
			Logger.warn("NotificationEmitter", "Not showing notification due to exception", e);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.warn("NotificationEmitter", "Not showing notification due to exception",e);
		}
	}

    /**
     * Runs the download on its own thread and waits a bounded time, returning whatever bitmap has
     * been stored when the wait ends, or null if the download failed or has not finished.
     */
    private static Bitmap fetchBitmap(String imageIconUrl,long startTime) {
        final class BitmapFetcher implements Runnable {

            private Bitmap bitmap = null;
            private String iconUrl = null;

            BitmapFetcher(String iconUrl) {
                this.iconUrl = iconUrl;
            }

            @Override
            public final void run() {
                try {
                    try {
                        URL aURL = new URL(iconUrl);
                        HttpURLConnection conn= (HttpURLConnection)aURL.openConnection();
                        try {
                            conn.setDoInput(true);
                            conn.connect();
                            // decodeStream returns null when the data is not a decodable image, so
                            // bitmap stays null.
                            this.bitmap = BitmapFactory.decodeStream(conn.getInputStream());
                        } finally {
                            conn.disconnect(); // closes the stream and the socket
                        }
                    } catch (MalformedURLException e) { // the string URL is malformed
                        Logger.warn("NotificationEmitter", "Image URL is malformed: "+ iconUrl, new com.ralnevan.global.android.lang.Error(ErrorMap.INVALID_DATA,e));
                        e.printStackTrace();
                    }
                } catch(Exception e) { // The image could not be found, or some other error. It should still work w/ default notification
                    // Any other failure, such as an I/O error, also leaves bitmap null, and the
                    // caller falls back to the resource icon.
                    Logger.warn("NotificationEmitter", "Image not found at URL: "+ iconUrl,new com.ralnevan.global.android.lang.Error(ErrorMap.MISSING_DATA,e));
                    e.printStackTrace();
                }
            }

            public final Bitmap getBitmap() {
                return bitmap;
            }

        };

        // Create a thread, run it, and wait for it to complete within the appropriate timeframe
        BitmapFetcher bitmapThreadRunnable = new BitmapFetcher(imageIconUrl);
        Thread bitmapThread = new Thread(bitmapThreadRunnable);

        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - startTime;
        long timeRemaining = 10000L - elapsedTime;
        /*
            Out of a 10 second processing budget, keep a one second margin when possible
            and wait at most 5 seconds for the image.
        */
        if(timeRemaining > 1000L) timeRemaining = timeRemaining - 1000L;
        // Worked numbers: received 2000 ms ago gives 8000, then 7000, capped to 5000; received
        // 8500 ms ago gives 1500, then 500; received 12000 ms ago gives -2000, which the next line
        // raises to 1.
        long alloWaitTime = timeRemaining > 5000L ? 5000L : timeRemaining;
        if(alloWaitTime < 1L) alloWaitTime = 1L; // join(0) would wait without limit

        try {
            bitmapThread.start();
            // join returns when the wait expires without stopping the thread, so the download may
            // keep running after null is returned.
            bitmapThread.join(alloWaitTime);
        } catch(InterruptedException e) {
            // An interrupted wait still falls through and returns whatever bitmap has been stored
            // so far.
            Logger.warn("NotificationEmitter", "Could not fetch URL: " + imageIconUrl + " within the alloted timeslice.", new com.ralnevan.global.android.lang.Error(ErrorMap.BAD_REQUEST,e));
            e.printStackTrace();
        } catch(Exception e) {
            Logger.warn("NotificationEmitter", "Unknown error during fetch of URL: " + imageIconUrl, new com.ralnevan.global.android.lang.Error(ErrorMap.UNKNOWN_ERROR,e));
            e.printStackTrace();
        }

        return bitmapThreadRunnable.getBitmap();
    }
}
