/*
 * Works out which distribution the app build belongs to and caches the answer in a static field.
 * The name comes from a bundled distribution_name asset if present. Otherwise it depends on
 * whether the Amazon device messaging class can be loaded, and failing that it falls back to a
 * fixed default.
 */
package com.ralnevan.global.android.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Distribution {
    private static final String TAG = Distribution.class.getSimpleName();
    /**
     * Null until resolveDistributionName has run; every run leaves it non-null, so later calls
     * reuse it.
     */
    private static String distributionName = null;

    public static String resolveDistributionName(Context context) {
        if (distributionName == null) {
            AssetManager assetManager = context.getResources().getAssets();
            try {
                InputStream distributionNameStream = assetManager.open("distribution_name");
                InputStreamReader inputStreamReader = new InputStreamReader(distributionNameStream);
                StringBuilder sb = new StringBuilder();
                BufferedReader br = new BufferedReader(inputStreamReader);
                try {
                    // Lines are joined with no separator, so a file holding abc and def on two
                    // lines yields abcdef.
                    for (String line = br.readLine(); line != null; line = br.readLine()) {
                        sb.append(line);
                    }
                } finally {
                    br.close();
                }
                distributionName = sb.toString();
            } catch (IOException e) {
                Logger.info(TAG, "There is not distribution_name");
            }
        }
        if (distributionName == null) {
            try {
                // Only whether this class can be loaded is tested; it is never instantiated.
                Class.forName("com.amazon.device.messaging.ADM");
                distributionName = "amazon";
            } catch (ClassNotFoundException e) {
                Logger.info(TAG, "There is not com.amazon.device.messaging.ADM");
            }
        }
        if (distributionName == null) {
            distributionName = "native_default_distribution";
        }
        Logger.info(TAG, "distribution: " + distributionName);
        return distributionName;
    }

    /**
     * Returns null if resolveDistributionName has not been called yet.
     */
    public static String getDistributionName() {
        return distributionName;
    }
}
