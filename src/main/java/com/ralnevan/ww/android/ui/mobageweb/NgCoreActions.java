package com.ralnevan.ww.android.ui.mobageweb;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.URLUtil;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.c2dm.C2DMBaseReceiver;
import com.ralnevan.global.android.notification.Notification;
import com.ralnevan.global.android.notification.NotificationCenter;
import com.ralnevan.global.android.util.Distribution;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.util.UserAgent;
import com.ralnevan.us.android.data.MBUUser;
import com.ralnevan.ww.android.SamsungAppsChecker;
import com.ralnevan.ww.android.network.util.SessionStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NgCoreActions {
	private static final String logTag = NgCoreActions.class.getSimpleName();

	// Common parameters
	// ///////////////////////////////////////////////

	public static final String STATUS = "status";

	/**
	 * Key for the message in error response bodies; NgCoreWebViewClient also uses it as a key in
	 * the parameter map it passes to RalnevanWebManager.handleResponse.
	 */
	public static final String ERROR = "error";

	public static final String LAUNCH_APP = "launchApp";

	public static final String CAN_LAUNCH_APP = "canLaunchApp";

	public static final String TAKE_PICTURE = "takePicture";

	public static final String OPEN_IMAGE_PICKER = "openImagePicker";

	public static final String CLOSE_WEB_VIEW = "closeWebView";

	public static final String SAVE_AUTH_CREDENTIAL = "saveAuthCredential";

	public static final String SEND_NOTIFICATION = "sendNotification";

	// Native methods
	// ///////////////////////////////////////////////

	public static final String GET_CAPABILITIES = "getCapabilities";
	public static final String GET_FACEBOOK_USER = "getFacebookUser";
	public static final String GET_PLAY_GAME_PLAYER = "getPlayGamePlayer";
	public static final String DISCONNECT_PLAY_GAME = "disconnectPlayGame";
	public static final String CLOSE_FACEBOOK_SESSION = "closeFacebookSession";
	public static final String PURCHASE_COIN = "purchaseCoin";


	// ngcore
	public static final String OMM_NG_CORE = "ngcore";

	// Notification types
	private static final String NOTIFICATION_TYPE_USER_SESSION_REESTABLISHED = "UserSessionReestablished";
	/**
	 * The page sends these strings as the "type" parameter, and they are reposted unchanged as the
	 * names of the notifications.
	 */
	private static final String NOTIFICATION_TYPE_USER_LOGIN = "UserLogin";
	private static final String NOTIFICATION_TYPE_USER_LOGOUT = "UserLogout";
	private static final String NOTIFICATION_TYPE_USER_GRADE_UPGRADE = "UserGradeUpgrade";
	private static final String NOTIFICATION_TYPE_BALANCE_UPDATE = "BalanceUpdate";

	// Dummy value for JSON
	private static final int DUMMY_VALUE = 0xdeadbeef;

	// Request codes
	private static final int REQUEST_CODE_PICK_IMAGE = 200;
	/**
	 * Each result listener acts only on its own code, so a result for the other request is ignored
	 * rather than misread.
	 */
	private static final int REQUEST_CODE_TAKE_PICTURE = 100;

	/**
	 * The page sends each notification type as a string, and each one answers with a status: 200
	 * with an empty object once a notification is posted, or 500 with an error message. Four of
	 * the types post a bare notification. UserGradeUpgrade must first pass its JSON payload
	 * checks. A missing or unrecognised type gets 500 and posts nothing.
	 */
	static void handleNotification(HashMap<String, String> properties, ResultCallback callback) {
		String notificationType = properties.get("type");
		if (null == notificationType) {
			final String error = "No notification type was given";

			callback.respond("500", addError(new JSONObject(), error));

		} else if (NOTIFICATION_TYPE_USER_SESSION_REESTABLISHED.equals(notificationType)) {
			NotificationCenter.__private.getInstance().postNotification(
					Notification.__private.create(NOTIFICATION_TYPE_USER_SESSION_REESTABLISHED));

			callback.respond("200", new JSONObject());

		} else if (NOTIFICATION_TYPE_USER_LOGIN.equals(notificationType)) {
			NotificationCenter.__private.getInstance().postNotification(
					Notification.__private.create(NOTIFICATION_TYPE_USER_LOGIN));

			callback.respond("200", new JSONObject());

		} else if (NOTIFICATION_TYPE_USER_LOGOUT.equals(notificationType)) {
			NotificationCenter.__private.getInstance().postNotification(
					Notification.__private.create(NOTIFICATION_TYPE_USER_LOGOUT));

			callback.respond("200", new JSONObject());

		} else if (NOTIFICATION_TYPE_USER_GRADE_UPGRADE.equals(notificationType)) {
			// The value must be a JSON object string, for example
			// {"previousNickname":"a","currentNickname":"b","previousGrade":1,"currentGrade":2};
			// each check below stops at the first field that fails.
			String userInfoString = properties.get("value");
			if(null == userInfoString) {
				final String error = "No values were given for " + NOTIFICATION_TYPE_USER_GRADE_UPGRADE;

				callback.respond("500", addError(new JSONObject(), error));
				return;

			}

			// JSON parse
			JSONObject userInfoJson = null;
			// A parse failure leaves userInfoJson null, so malformed text and a parse error both
			// end in the single check below.
			try {
				userInfoJson = new JSONObject(userInfoString);
			} catch (JSONException e) {
				// Just use the 'null' error for JSON decode failures
			}

			if (null == userInfoJson) {
				final String error = "Values given for " + NOTIFICATION_TYPE_USER_GRADE_UPGRADE + " could not be parsed as JSON";

				callback.respond("500", addError(new JSONObject(), error));
				return;

			}

			// optString returns the null fallback only when the key is absent, so an empty
			// nickname string still passes.
			if (null == userInfoJson.optString("previousNickname", null)) {
				final String error = "previousNickname was not given for " + NOTIFICATION_TYPE_USER_GRADE_UPGRADE;

				callback.respond("500", addError(new JSONObject(), error));
				return;

			}

			if (null == userInfoJson.optString("currentNickname", null)) {
				final String error = "currentNickname was not given for " + NOTIFICATION_TYPE_USER_GRADE_UPGRADE;

				callback.respond("500", addError(new JSONObject(), error));
				return;

			}

			// optInt falls back to DUMMY_VALUE when the key is absent or its value cannot be read
			// as an int, so both of those cases match here and are rejected.
			if (DUMMY_VALUE == userInfoJson.optInt("previousGrade", DUMMY_VALUE)) {
				final String error = "previousGrade was not given for " + NOTIFICATION_TYPE_USER_GRADE_UPGRADE;

				callback.respond("500", addError(new JSONObject(), error));
				return;

			}

			if (DUMMY_VALUE == userInfoJson.optInt("currentGrade", DUMMY_VALUE)) {
				final String error = "currentGrade was not given for " + NOTIFICATION_TYPE_USER_GRADE_UPGRADE;

				callback.respond("500", addError(new JSONObject(), error));
				return;

			}

			// The notification carries the whole parsed object, so observers receive all four
			// validated fields.
			Notification notification = Notification.__private.create(NOTIFICATION_TYPE_USER_GRADE_UPGRADE);
			notification.initWithJson(userInfoJson);

			NotificationCenter.__private.getInstance().postNotification(notification);
			callback.respond("200", new JSONObject());

		} else if (NOTIFICATION_TYPE_BALANCE_UPDATE.equals(notificationType)) {
			NotificationCenter.__private.getInstance().postNotification(
					Notification.__private.create(NOTIFICATION_TYPE_BALANCE_UPDATE));

			callback.respond("200", new JSONObject());

		} else {
			final String error = "Invalid notification type was given";

			callback.respond("500", addError(new JSONObject(), error));

		}
	}

	/**
	 * Builds the capabilities object sent to the page for getCapabilities and always answers 200
	 * when it finishes. A JSONException escapes to the caller, which turns it into a failure
	 * response. The result mixes device facts (model, OS, locale, time zone, screen sizes,
	 * carrier, network type), the app icon as a data URI, app config keys, the first account name
	 * shaped like an email address, the stored session fields, and the guest credentials.
	 */
	@SuppressLint("NewApi")
	static void getDeviceInfo(ResultCallback callback) throws JSONException {
		RalnevanImpl core = RalnevanImpl.getInstance();

		Context context = RalnevanImpl.getInstance().getApplicationContext();
		JSONObject json = new JSONObject();

		json.put("deviceName", android.os.Build.MODEL);
		json.put("osType", "Android");
		json.put("osVersion", android.os.Build.VERSION.CODENAME + " " + android.os.Build.VERSION.RELEASE);
		json.put("locale", Locale.getDefault().toString());
		// The offset is taken at the current instant in milliseconds and divided by 1000, so a
		// zone nine hours ahead of UTC gives "... offset 32400".
		json.put("timezone", TimeZone.getDefault().getDisplayName(Locale.getDefault()) + " offset " + TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000);

		JSONObject deviceInfo = new JSONObject();
		deviceInfo.put("MVID", Ralnevan.getRalnevanVendorId());
		deviceInfo.put("IFA", UserAgent.getExtraUserAgent());
		json.put("deviceIds", deviceInfo);

		json.put("sdkVersion", Ralnevan.getInstance().getSDKVersion());

		// Find the deviceWidth and deviceHeight
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		DisplayMetrics metrics =  new DisplayMetrics();
		// displayWidth/displayHeight record Display's getWidth/getHeight. The same variables are
		// then overwritten with the real size, when it can be read, for deviceWidth/deviceHeight.
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();
		json.put("displayWidth", displayWidth);
		json.put("displayHeight", displayHeight);

		// If the real-size lookup throws one of the caught exceptions, the exception is swallowed
		// and the device size keeps whatever values the variables hold at that point.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				display.getRealMetrics(metrics);
				displayWidth = metrics.widthPixels;
				displayHeight = metrics.heightPixels;

			} else {
				// use reflection method to get the actual screen size
			    Method mGetRawH = Display.class.getMethod("getRawHeight");
			    Method mGetRawW = Display.class.getMethod("getRawWidth");
			    displayWidth = (Integer) mGetRawW.invoke(display);
			    displayHeight = (Integer) mGetRawH.invoke(display);
			}
		} catch (IllegalArgumentException e ) {
			// ignore exception
		} catch (IllegalAccessException e) {
			// ignore exception
		} catch (InvocationTargetException e) {
			// ignore exception
		} catch (NoSuchMethodException e) {
			// ignore exception
		}

		Logger.debug(logTag, "device width:" + displayWidth + ", height:" + displayHeight);

		json.put("deviceWidth", displayWidth);
		json.put("deviceHeight", displayHeight);

		String deviceToken = C2DMBaseReceiver.__private.getStoredRegistrationId(context);
		json.put("deviceToken", deviceToken);
		// An empty or null operator name becomes "UNKNOWN", so the page always receives a
		// non-empty carrier.
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String carrier = telephonyManager.getNetworkOperatorName();
		if (null == carrier || "".equals(carrier)) {
			carrier = "UNKNOWN";
		}
		json.put("carrier", carrier);
		json.put("environment", Ralnevan.getInstance().getServerMode().toString());

		// Network Type
		String networkType = "";
		// networkType stays "" when there is no connected network, or when the connected type is
		// neither mobile nor Wi-Fi.
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null != connManager) {
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
			if (null != networkInfo && networkInfo.isConnected()) {
				switch (networkInfo.getType()) {
				case ConnectivityManager.TYPE_MOBILE:
					networkType = "wwan";
					break;
				case ConnectivityManager.TYPE_WIFI:
					networkType = "wifi";
					break;
				default:
					break;
				}
			}
		}
		json.put("networkType", networkType);
		PackageManager packageManager = context.getPackageManager();

		Drawable appDrawable = packageManager.getApplicationIcon(context.getApplicationInfo());

		// Renders the icon drawable into a bitmap at its intrinsic size, compresses it as JPEG at
		// quality 80, and Base64-encodes it with NO_WRAP so the data URI has no line breaks.
		Bitmap appIconBitmap = Bitmap.createBitmap(appDrawable.getIntrinsicWidth(), appDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		appDrawable.setBounds(0, 0, appIconBitmap.getWidth(), appIconBitmap.getHeight());
		appDrawable.draw(new Canvas(appIconBitmap));

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		appIconBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);

		byte[] byteArray = byteArrayOutputStream.toByteArray();

		json.put("appIcon", "data:image/jpeg;base64," + Base64.encodeToString(byteArray , Base64.NO_WRAP));

		json.put("appKey", core.getAppConfig().getAppKey());

		json.put("appVersion", core.getAppConfig().getAppVersion());

		json.put("consumerKey", core.getAppConfig().getConsumerKey());
		json.put("consumerSecret", core.getAppConfig().getConsumerSecret());
		json.put("distributionName", Distribution.resolveDistributionName(context));
		json.put("hasSamsungApps", SamsungAppsChecker.isSamsungAppsInstalled(context));
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		String email = "";
		// Takes the first account whose name matches the email pattern; if none matches,
		// deviceEmail is sent as "".
		Account[] accounts = AccountManager.get(context).getAccounts();

		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				email = account.name;
				break;
			}
		}
		json.put("deviceEmail", email);

		// JSONObject.put with a null value removes the key, so any null session field is left out
		// of the response instead of being sent as null.
		SessionStore sessionStore = SessionStore.getInstance(RalnevanImpl.getInstance().getApplicationContext());
		json.put("authToken", sessionStore.getAuthToken());
		json.put("oauthToken", sessionStore.getOauthToken());
		json.put("oauthSecret", sessionStore.getOauthSecret());
		json.put("oauth2Token", sessionStore.getOauth2Token());
		json.put("userId", sessionStore.getUserId());
		json.put("userNickname", sessionStore.getNickname());
		json.put("facebookId", sessionStore.getFacebookId());
		json.put("playGamePlayerId", sessionStore.getPlayGamePlayerId());
		json.put("cookie", sessionStore.getCookie());

		String guestNickname = MBUUser.loadNickname(context);
		String guestPassword = MBUUser.loadPassword(context);

		// Unlike the session fields, absent guest credentials are sent as empty strings, so these
		// two keys are always present.
		json.put("guestNickname", null == guestNickname ? "" : guestNickname);
		json.put("guestPassword", null == guestPassword ? "" : guestPassword);

		json.put("analyticsSessionId", RalnevanImpl.getInstance().getRalnevanEventReporter().getSessionId());

		json.put("hideInitialSpinner", true);

		// Include the package name for launching other apps
		json.put("packageName", context.getPackageName());

		// Sends capabilities data back to the web view
		callback.respond("200", json);
	}

	/**
	 * Returns true only for a non-null intent that at least one activity can handle. With flags 0,
	 * queryIntentActivities does not limit the results to default-category activities.
	 */
	static boolean isIntentResolvable(Intent intent) {
		boolean result = false;
		if (null != intent) {
			Context context = RalnevanImpl.getInstance().getApplicationContext();
			PackageManager packageManager = context.getPackageManager();
			List<ResolveInfo> activityList = packageManager.queryIntentActivities(intent, 0);
			if (null != activityList && activityList.size() != 0) {
				// Intent is resolvable
				result = true;
			}
		}
		return result;
	}

	private static Intent createLaunchIntent(Activity activity, String urlOrPackage) {
		Intent intent;
		boolean isUrl = URLUtil.isValidUrl(urlOrPackage)
				|| urlOrPackage.indexOf("market://") == 0
				|| urlOrPackage.indexOf("amzn://") == 0;
		if (!isUrl) {
			Logger.debug(logTag, "package name");
			PackageManager pm = activity.getApplicationContext().getPackageManager();
			intent = pm.getLaunchIntentForPackage(urlOrPackage);

		} else {
			Logger.debug(logTag, "URL scheme");
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlOrPackage));
			intent.putExtra("com.android.browser.application_id", activity.getPackageName());
		}
		return intent;
	}

	/**
	 * Answers 500 with an error when "url" is missing, 200 after starting the activity, and 404
	 * when nothing can handle the intent; apart from the error message, the body is always empty.
	 */
	static void launchApp(Activity activity, HashMap<String, String> properties, ResultCallback callback) throws JSONException {
		String urlOrPackage = properties.get("url");
		JSONObject result = new JSONObject();
		String responseCode;
		if (null == urlOrPackage) {
			final String error = "URL is missing";
			responseCode = "500";
			result.put(ERROR, error);
			callback.respond(responseCode, result);
			return;
		}
		Intent intent = createLaunchIntent(activity, urlOrPackage);
		if (isIntentResolvable(intent)) {
			Logger.debug(logTag, "launch - " + urlOrPackage);
			activity.startActivity(intent);
			responseCode = "200";

		} else {
			// Activity not found
			responseCode = "404";

		}
		callback.respond(responseCode, result);
	}

	/**
	 * Checks in the same way as launchApp but never launches anything: with a url it always
	 * answers 200 and reports the result in "installed".
	 */
	static void canLaunchApp(final Activity activity, HashMap<String, String> properties, final ResultCallback callback) throws JSONException {
		String urlOrPackage = properties.get("url");
		JSONObject result = new JSONObject();
		String responseCode;
		if (null == urlOrPackage) {
			final String error = "URL is missing";
			responseCode = "500";
			result.put(ERROR, error);
			callback.respond(responseCode, result);
			return;
		}
		Intent intent = createLaunchIntent(activity, urlOrPackage);
		if (isIntentResolvable(intent)) {
			responseCode = "200";
			result.put("installed", true);

		} else {
			responseCode = "200";
			result.put("installed", false);

		}
		callback.respond(responseCode, result);
	}

	/**
	 * Answers 404 at once when no app can pick images. Otherwise the listener has to be registered
	 * before startActivityForResult, because the result arrives later through RalnevanWebManager
	 * and is answered only from that listener.
	 */
	static void pickImage(final Activity activity, final ResultCallback callback) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");

		if (!NativeApiUtil.isIntentHandled(activity, intent)) {
			callback.respond("404", new JSONObject());
			return;

		}

		RalnevanWebManager.setResultListener(new RalnevanWebManager.ActivityResultListener() {
			@Override
			public final void onActivityResult(int requestCode, int resultCode, Intent data) {
				Bitmap bitmap = null;

				if (NgCoreActions.REQUEST_CODE_PICK_IMAGE == requestCode) {
					if (Activity.RESULT_OK == resultCode) {
						Uri imageUri = data.getData();
						Bitmap pickedBitmap;
						try {
							// Read the bounds first to choose a sample size for a roughly 160px image
							BitmapFactory.Options options = new BitmapFactory.Options();
							// The first pass only fills outWidth/outHeight without allocating
							// pixels. The stream is opened a second time because the first decode
							// consumes it.
							options.inJustDecodeBounds = true;
							try (InputStream boundsStream = activity.getContentResolver().openInputStream(imageUri)) {
								BitmapFactory.decodeStream(boundsStream, null, options);
							}
							// Example: a 1600x1200 image gives min(10, 7) = 7, and the decoder
							// rounds this down to the power of two 4, giving 400x300 before
							// thumbnailing. An image under 160px on either side gives 0, which the
							// decoder treats as 1.
							int sampleSize = Math.min(options.outWidth / 160, options.outHeight / 160);
							options.inJustDecodeBounds = false;
							options.inSampleSize = sampleSize;
							options.inPurgeable = true;
							try (InputStream imageStream = activity.getContentResolver().openInputStream(imageUri)) {
								pickedBitmap = BitmapFactory.decodeStream(imageStream, null, options);
							}
						} catch (IOException e) {
							Logger.info(logTag, "Unable to decode picked image from stream", e);
							pickedBitmap = null;
						}
						if (null != pickedBitmap) {
							bitmap = NativeApiUtil.createThumbnail(pickedBitmap);
							// The full decoded bitmap is recycled once the thumbnail exists, and
							// the thumbnail itself is recycled after encoding, so only the data
							// URI string outlives this callback.
							pickedBitmap.recycle();
						}

						String imageData = NativeApiUtil.bitmapToDataUri(bitmap);
						if (null != bitmap) {
							bitmap.recycle();
						}

						JSONObject result = new JSONObject();
						// A null imageData, whatever caused it (no readable stream, failed decode
						// or failed encoding), is answered 500.
						if (null == imageData) {
							callback.respond("500", addError(result, "Unable to load picked image"));
						} else {
							try {
								result.put("data", imageData);
								callback.respond("200", result);
							} catch (JSONException e) {
								// fail hands the exception to the callback, which
								// NgCoreWebViewClient answers as 500 with the exception message.
								callback.fail(e);
							}
						}
					} else if (Activity.RESULT_CANCELED == resultCode) {
						// Cancelling the picker gives the same 404 the page gets when no picker
						// app exists.
						callback.respond("404", new JSONObject());
					} else {
						final String error = "Unknown error occurred while picking image";
						callback.respond("500", addError(new JSONObject(), error));
					}
				}
			}
		});
		activity.startActivityForResult(intent, NgCoreActions.REQUEST_CODE_PICK_IMAGE);
	}

	/**
	 * Overwrites every session field with the request's value, passing null to the setter for any
	 * key the request lacks, and then persists the store. Guest fields work differently: an absent
	 * key leaves the stored guest untouched, "" clears it, and any other value is saved. The
	 * response is always 200 with an empty object.
	 */
	static void saveAuthCredential(HashMap<String, String> properties, ResultCallback callback) {
		JSONObject result = new JSONObject();
		Context applicationContext = RalnevanImpl.getInstance().getApplicationContext();

		String ralnevanUserId = properties.get("userId");
		String ralnevanUserNickname = properties.get("userNickname");
		String ralnevanUserAuthToken = properties.get("authToken");
		String ralnevanUserOAuthToken = properties.get("oauthToken");
		String ralnevanUserOAuthSecret = properties.get("oauthSecret");
		String ralnevanUserOAuth2Token = properties.get("oauth2Token");
		String ralnevanGuestNickname = properties.get("guestNickname");
		String ralnevanGuestPassword = properties.get("guestPassword");
		String cookie = properties.get("cookie");

		String facebookId = properties.get("facebookId");
		String facebookAccessToken = properties.get("facebookAccessToken");
		String playGamePlayerId = properties.get("playGamePlayerId");

		SessionStore sessionStore = SessionStore.getInstance(RalnevanImpl.getInstance().getApplicationContext());
		sessionStore.setAuthToken(ralnevanUserAuthToken);
		sessionStore.setOauthToken(ralnevanUserOAuthToken);
		sessionStore.setOauthSecret(ralnevanUserOAuthSecret);
		sessionStore.setOauth2Token(ralnevanUserOAuth2Token);
		sessionStore.setUserId(ralnevanUserId);
		sessionStore.setNickname(ralnevanUserNickname);
		sessionStore.setCookie(cookie);
		sessionStore.setFacebookId(facebookId);
		sessionStore.setFacebookAccessToken(facebookAccessToken);
		sessionStore.setPlayGamePlayerId(playGamePlayerId);
		sessionStore.save(RalnevanImpl.getInstance().getApplicationContext());

		// An empty guest nickname or password clears the stored guest user
		if (ralnevanGuestNickname != null) {
			// Nickname is handled before password. With guestNickname="" and guestPassword="p",
			// the guest is cleared first and then password "p" is saved.
			if (ralnevanGuestNickname.equals(""))
				MBUUser.clearGuestUser(applicationContext);
			else
				MBUUser.saveNickname(applicationContext, ralnevanGuestNickname);
		}

		if (ralnevanGuestPassword != null) {
			if (ralnevanGuestPassword.equals(""))
				MBUUser.clearGuestUser(applicationContext);
			else
				MBUUser.savePassword(applicationContext, ralnevanGuestPassword);
		}

		// Send back the response
		callback.respond("200", result);
	}

	/**
	 * Answers 404 when no camera app exists. The intent that is actually launched is a fresh one.
	 * It gets EXTRA_OUTPUT pointing at a temporary IMG_<yyyyMMdd_HHmmss>_*.jpg file only when that
	 * file could be created. Without that file, the result depends on the camera app returning a
	 * small bitmap in the "data" extra.
	 */
	static void takePicture(final Activity activity, ResultCallback callback) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		if (!NativeApiUtil.isIntentHandled(activity, intent)) {
			callback.respond("404", new JSONObject());
			return;

		}

		intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		final File imageFile = NativeApiUtil.createTempImageFile(activity, "IMG_" +
				new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + "_", ".jpg");

		final String imagePath;
		if (null != imageFile) {
			imagePath = imageFile.getAbsolutePath();
			Uri uri = Uri.fromFile(imageFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

		} else {
			imagePath = null;
		}

		RalnevanWebManager.setResultListener(new RalnevanWebManager.ActivityResultListener() {
			@Override
			public final void onActivityResult(int requestCode, int resultCode, Intent data) {
				if (NgCoreActions.REQUEST_CODE_TAKE_PICTURE == requestCode) {
					if (Activity.RESULT_OK == resultCode) {
						JSONObject result = new JSONObject();

						Bitmap bitmap = null;
						// The full-size photo is read from the temporary file using the same
						// two-pass 160px sampling as pickImage, and is then passed to
						// createCapturedThumbnail.
						if (null != imagePath) {
							// Read the bounds first to choose a sample size for a roughly 160px image
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(imagePath, options);
							int sampleSize = Math.min(options.outWidth / 160, options.outHeight / 160);
							options.inJustDecodeBounds = false;
							options.inSampleSize = sampleSize;
							options.inPurgeable = true;
							Bitmap capturedBitmap = BitmapFactory.decodeFile(imagePath, options);
							if (null != capturedBitmap) {
								bitmap = NativeApiUtil.createCapturedThumbnail(capturedBitmap);
								capturedBitmap.recycle();
							}
						}
						// The "data" extra is used only when there was no output file or the file
						// could not be decoded.
						if (null == bitmap && null != data) {
							// Fall back to the small bitmap some camera apps return in the result intent
							Bitmap dataBitmap = (Bitmap) data.getParcelableExtra("data");
							if (null != dataBitmap) {
								bitmap = NativeApiUtil.createThumbnail(dataBitmap);
								dataBitmap.recycle();
							}
						}
						String imageData = NativeApiUtil.bitmapToDataUri(bitmap);
						// With neither a file nor a data bitmap, imageData is null and the page
						// receives 500.
						if (null == imageData) {
							final String error = "No or bad image data returned";
							callback.respond("500", addError(result, error));
						} else {
							try {
								result.put("data", imageData);
								callback.respond("200", result);
							} catch (JSONException e) {
								callback.fail(e);
							}
						}
					} else if (Activity.RESULT_CANCELED == resultCode) {
						callback.respond("404", new JSONObject());
					} else {
						final String error = "Unknown error occurred while capturing image";
						callback.respond("500", addError(new JSONObject(), error));
					}
				}
			}
		});
		activity.startActivityForResult(intent, NgCoreActions.REQUEST_CODE_TAKE_PICTURE);
	}

	/**
	 * Stores the message under ERROR and returns the same object, so a call can be passed straight
	 * to respond. If put fails, the failure is logged and the object is returned without the
	 * message.
	 */
	protected static JSONObject addError(JSONObject json, String error) {
		try {
			json.put(ERROR, error);
		} catch (JSONException e) {
			Logger.info(logTag, "Failed to add error message to json", e);
		}
		return json;
	}

	/**
	* Callback to allow native operations to interact with the ralnevan web view
	*/
	public interface ResultCallback {
		/**
		* Respond to a Ralnevan API JS call
		*
		* @param responseCode HTTP-style status code as a string
		* @param result JSON result
		*/
		public void respond(String responseCode, JSONObject result);

		/**
		* Respond to a Ralnevan API JS call
		*
		* @param error The exception that made the API request fail.
		*/
		public void fail(Exception error);
	}
}
