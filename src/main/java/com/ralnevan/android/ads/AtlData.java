/*
 * Keeps the referrer, the two counters and the custom values for one app package in memory, and
 * persists them to a private SharedPreferences file named from a fixed prefix plus the package
 * name. Instances come only from load, which returns the cached object for the package or reads
 * every key, using defaults for absent ones, and then caches the result. Setters and incrementers
 * change only the in-memory object and return it for chaining; nothing reaches storage until save
 * commits all fields together. Custom values sit in one JSON object keyed by caller-chosen unique
 * ids, and each id maps to a nested object of typed name/value pairs.
 */
package com.ralnevan.android.ads;

import static com.ralnevan.android.ads.log.IAtlLogger.MessageType.GeneralDebug;
import static com.ralnevan.android.ads.log.IAtlLogger.MessageType.GeneralError;
import static com.ralnevan.android.ads.log.IAtlLogger.MessageType.GeneralInfo;
import static com.ralnevan.android.ads.log.IAtlLogger.MessageType.GeneralWarning;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnevan.android.ads.log.AtlLogImpl;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AtlData is a container for ATL data -- the install referrer, the number of install intents received,
 * the number of app launches and custom data -- persisted in shared preferences per package.
 */
public class AtlData {

    private static final String TAG = "AtlData";

    private static final String PREFS_PACKAGE_PREFIX = "com.ralnevan.ads.";

    private static final String KEY_INSTALL_REFERRER = "install_referrer";
    private static String DEFAULT_INSTALL_REFERRER = "";

    private static final String KEY_INSTALL_INTENTS_RECEIVED = "install_intents_received";
    private static int DEFAULT_NUM_INSTALL_INTENTS_RECEIVED = 0;

    private static final String KEY_NUMBER_OF_APP_LAUNCHES = "num_app_launches";
    private static int DEFAULT_NUMBER_OF_APP_LAUNCHES = 0;

    private static final String KEY_CUSTOM_DATA = "custom_data";

    /**
     * Keyed by preferences name, so each package has one shared instance for the life of the
     * process, and unsaved edits are visible to every caller of load.
     */
    private static HashMap<String, AtlData> mAtlDataCache = new HashMap<String, AtlData>();

    /**
     * A null referrer is skipped, so the field keeps its previous value.
     */
    public synchronized AtlData setRawInstallReferrer(final String rawReferrer) {
        if (rawReferrer == null) {
            AtlLogImpl.getInstance().log(GeneralWarning, TAG, "Ignore setting null raw install referrer.");
        } else {
            AtlLogImpl.getInstance().log(GeneralDebug, TAG, "Set raw install referrer: " + rawReferrer);
            mRawInstallReferrer = rawReferrer;
        }
        return this;
    }

    public String getRawInstallReferrer() {
        return mRawInstallReferrer;
    }

    /**
     * Uses the default-encoding URLDecoder.decode, which turns %XX escapes and + into characters;
     * for example, a%3Db%26c%3Dd becomes a=b&c=d. Text it cannot decode, such as a lone % or %zz,
     * throws IllegalArgumentException, and the raw referrer is returned unchanged.
     */
    public String getDecodedInstallReferrer() {
        try {
            return URLDecoder.decode(mRawInstallReferrer);
        } catch (final IllegalArgumentException e) {
            return mRawInstallReferrer;
        }
    }

    public synchronized AtlData setNumberOfInstallIntentsReceived(final int numIntents) {
        AtlLogImpl.getInstance().log(GeneralDebug, TAG, "Set number of install intents received: " + numIntents);
        mNumInstallIntentsReceived = numIntents;
        return this;
    }

    /**
     * The delta may be negative; the log line computes the new total before the field changes.
     */
    public synchronized AtlData incNumberOfInstallIntentsReceived(final int delta) {
        AtlLogImpl.getInstance().log(GeneralDebug, TAG,
            "Increment number of install intents received by " + delta + " (from "
                + mNumInstallIntentsReceived + " to " + (mNumInstallIntentsReceived + delta) + ")");
        mNumInstallIntentsReceived += delta;
        return this;
    }

    public int getNumberOfInstallIntentsReceived() {
        return mNumInstallIntentsReceived;
    }

    public synchronized AtlData setNumberOfAppLaunches(final int numAppLaunches) {
        AtlLogImpl.getInstance().log(GeneralDebug, TAG, "Set number of app launches: " + numAppLaunches);
        mNumAppLaunches = numAppLaunches;
        return this;
    }

    public synchronized AtlData incNumberOfAppLaunches(final int delta) {
        AtlLogImpl.getInstance().log(GeneralDebug, TAG,
            "Increment number of app launches by " + delta + " (from " + mNumAppLaunches + " to "
                + (mNumAppLaunches + delta) + ")");
        mNumAppLaunches += delta;
        return this;
    }

    public int getNumberOfAppLaunches() {
        return mNumAppLaunches;
    }

    /**
     * True while the stored count is zero or below; a fresh package loads 0, so this stays true
     * until incNumberOfAppLaunches raises it.
     */
    public boolean isFirstAppLaunch() {
        return mNumAppLaunches < 1;
    }

    /**
     * A missing id, or one whose value is not a JSON object, yields a new empty object that is not
     * stored. Reads therefore get their fallbacks, and only setCustomData makes the object part of
     * mCustomData.
     */
    private JSONObject getCustomData(final String uniqueId) {
        JSONObject data;
        try {
            data = mCustomData.getJSONObject(uniqueId);
            AtlLogImpl.getInstance().atld(TAG, "Returning stored data object for " + uniqueId);
        } catch (final JSONException e) {
            data = new JSONObject();
            AtlLogImpl.getInstance().atld(TAG, "Returning fresh data object for " + uniqueId);
        }
        return data;
    }

    /**
     * Replaces any object already stored under the id.
     */
    private AtlData setCustomData(final String uniqueId, final JSONObject data) {
        try {
            mCustomData.put(uniqueId, data);
        } catch (final JSONException e) {
            AtlLogImpl.getInstance().log(GeneralError, TAG, "Error setting custom data for " + uniqueId, e);
        }
        return this;
    }

    /**
     * Null, meaning no stored value, starts an empty set. Text that fails to parse leaves
     * mCustomData as it was, which on a fresh instance from load is the empty object from its
     * initializer.
     */
    private synchronized AtlData setCustomDataObject(final String customDataSetJson) {
        try {
            mCustomData = customDataSetJson == null ? new JSONObject() : new JSONObject(customDataSetJson);
        } catch (final JSONException e) {
            AtlLogImpl.getInstance().log(GeneralError, TAG, "Ignoring invalid custom JSON data", e);
        }
        return this;
    }

    /**
     * Does a read-modify-write under the instance lock: it fetches the id's object or a new one,
     * puts the value under name, and stores the object back. Because it holds the lock, two
     * setters on the same id do not lose each other's field. put rejects values such as a NaN or
     * infinite double with a JSONException.
     */
    private synchronized void setCustomDataItem(final String customDataUniqueId, final String name,
        final Object value) {
        try {
            setCustomData(customDataUniqueId,
                getCustomData(customDataUniqueId).put(name, value));
        } catch (final JSONException e) {
            AtlLogImpl.getInstance().log(GeneralError, TAG,
                "Unable to set " + name + " in custom data " + customDataUniqueId, e);
        }
    }

    /**
     * Typed setters change memory only; call save to persist, and note they take the lock through
     * setCustomDataItem.
     */
    public AtlData setCustomBoolean(final String customDataUniqueId, final String name, final boolean value) {
        setCustomDataItem(customDataUniqueId, name, value);
        return this;
    }

    /**
     * opt reads coerce where they can, so a stored string "true" reads as true; a missing name or
     * an unconvertible value returns fallback.
     */
    public synchronized boolean getCustomBoolean(final String customDataUniqueId, final String name,
        final boolean fallback) {
        return getCustomData(customDataUniqueId).optBoolean(name, fallback);
    }

    public AtlData setCustomDouble(final String customDataUniqueId, final String name, final double value) {
        setCustomDataItem(customDataUniqueId, name, value);
        return this;
    }

    public synchronized double getCustomDouble(final String customDataUniqueId, final String name,
        final double fallback) {
        return getCustomData(customDataUniqueId).optDouble(name, fallback);
    }

    public AtlData setCustomInt(final String customDataUniqueId, final String name, final int value) {
        setCustomDataItem(customDataUniqueId, name, value);
        return this;
    }

    /**
     * A stored double is truncated, so 2.9 reads as 2.
     */
    public synchronized int getCustomInt(final String customDataUniqueId, final String name, final int fallback) {
        return getCustomData(customDataUniqueId).optInt(name, fallback);
    }

    public AtlData setCustomLong(final String customDataUniqueId, final String name, final long value) {
        setCustomDataItem(customDataUniqueId, name, value);
        return this;
    }

    public synchronized long getCustomLong(final String customDataUniqueId, final String name,
        final long fallback) {
        return getCustomData(customDataUniqueId).optLong(name, fallback);
    }

    public AtlData setCustomString(final String customDataUniqueId, final String name, final String value) {
        setCustomDataItem(customDataUniqueId, name, value);
        return this;
    }

    public synchronized String getCustomString(final String customDataUniqueId, final String name,
        final String fallback) {
        // Non-string values come back as text; for example, a stored 5 reads as "5".
        return getCustomData(customDataUniqueId).optString(name, fallback);
    }

    /**
     * Only load in this class constructs instances.
     */
    private AtlData() {
    }

    /**
     * Locks on the class, not on the instance that setters lock. Any Context from the same package
     * reaches the same cached object, because only the package name selects the entry.
     */
    public static synchronized AtlData load(final Context context) {
        final String prefsName = PREFS_PACKAGE_PREFIX + context.getPackageName();
        AtlData data = mAtlDataCache.get(prefsName);
        if (data != null) {
            AtlLogImpl.getInstance().log(GeneralInfo, TAG, "Return cached data for " + prefsName);
        } else {
            final SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            AtlLogImpl.getInstance().log(GeneralInfo, TAG, "Load data for " + prefsName);
            // Chaining works because each setter returns this; the custom JSON is parsed last.
            data = new AtlData()
                .setRawInstallReferrer(prefs.getString(KEY_INSTALL_REFERRER, DEFAULT_INSTALL_REFERRER))
                .setNumberOfInstallIntentsReceived(
                    prefs.getInt(KEY_INSTALL_INTENTS_RECEIVED, DEFAULT_NUM_INSTALL_INTENTS_RECEIVED))
                .setNumberOfAppLaunches(
                    prefs.getInt(KEY_NUMBER_OF_APP_LAUNCHES, DEFAULT_NUMBER_OF_APP_LAUNCHES))
                .setCustomDataObject(prefs.getString(KEY_CUSTOM_DATA, null));
            // Cached before any save, so later calls to load return this object even if it is
            // never saved.
            mAtlDataCache.put(prefsName, data);
            reportData("Loaded data:", data);
        }
        return data;
    }

    /**
     * Writes all four fields to the same file that load reads. commit writes synchronously, so
     * this call blocks on storage.
     */
    public synchronized void save(final Context context) {
        final String prefsName = PREFS_PACKAGE_PREFIX + context.getPackageName();
        AtlLogImpl.getInstance().log(GeneralInfo, TAG, "Save data for " + prefsName);
        reportData("Saving data:", this);
        // mCustomData.toString() stores compact JSON that setCustomDataObject parses back on the
        // next load.
        context.getSharedPreferences(PREFS_PACKAGE_PREFIX + context.getPackageName(), Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_INSTALL_REFERRER, mRawInstallReferrer)
            .putInt(KEY_INSTALL_INTENTS_RECEIVED, mNumInstallIntentsReceived)
            .putInt(KEY_NUMBER_OF_APP_LAUNCHES, mNumAppLaunches)
            .putString(KEY_CUSTOM_DATA, mCustomData.toString())
            .commit();
    }

    /**
     * Dumps every field to the debug log; an id whose value cannot be read as an object prints "?"
     * or "(bad data)" in place of its id or value.
     */
    private static synchronized void reportData(final String caption, final AtlData data) {
        AtlLogImpl.getInstance().atld(TAG, caption);
        AtlLogImpl.getInstance().atld(TAG, "   [install_referrer] = " + data.getRawInstallReferrer());
        AtlLogImpl.getInstance().atld(TAG, "   [install_referrer decoded] = " + data.getDecodedInstallReferrer());
        AtlLogImpl.getInstance().atld(TAG, "   [install_intents_received] = " + data.getNumberOfInstallIntentsReceived());
        AtlLogImpl.getInstance().atld(TAG, "   [num_app_launches] = " + data.getNumberOfAppLaunches());
        final JSONObject customData = data.mCustomData;
        final JSONArray names = customData.names();
        if (names != null) {
            // Walks the custom ids from last to first, in the order that names() reports them.
            for (int i = names.length() - 1; i >= 0; i--) {
                String uniqueId = "?";
                String value = "(bad data)";
                try {
                    uniqueId = names.getString(i);
                    value = customData.getJSONObject(uniqueId).toString();
                } catch (final JSONException e) {
                }
                AtlLogImpl.getInstance().atld(TAG, "   [custom_data:" + uniqueId + "] = " + value);
            }
        }
    }

    private String mRawInstallReferrer = DEFAULT_INSTALL_REFERRER;
    private int mNumInstallIntentsReceived = DEFAULT_NUM_INSTALL_INTENTS_RECEIVED;
    private int mNumAppLaunches = DEFAULT_NUMBER_OF_APP_LAUNCHES;
    /**
     * Maps each unique id to its own object of values, for example
     * {"offer1":{"shown":true,"count":3}}.
     */
    private JSONObject mCustomData = new JSONObject();
}
