/*
 * Collects device details once at construction and writes them into every event object handed to
 * write. Install referrer, carrier, OS release and model are read once and kept; the distribution
 * name and network type are looked up again on each write call, so they match the device state at
 * the moment the event is built. The nested "avalue" object holds the referrer and the extra
 * user-agent value, while the other fields go straight onto the event.
 */
package com.ralnevan.android.analytics.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ralnevan.global.android.InstallReceiver;
import com.ralnevan.global.android.util.Distribution;
import com.ralnevan.global.android.util.UserAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes device info to a "message", including OS revision, device model,
 * carrier name, and net mode (WIFI/WWAN/NONE).
 */
public final class DeviceInfo implements PropertyWriter
{

    private String udid;
    private String carrier;
    private String osVersion;
    private String model;
    private String hwRevision;
    private String rid;
    private Context context;


    public DeviceInfo(Context context)
    {
        this.context = context;
        // Fixed constant, so every device writes the same udid value.
        this.udid = "DEAD-BEEF";
        this.rid = InstallReceiver.readInstallReferrer(context);
        // A missing referrer becomes empty, which makes write leave out the "RID" key instead of
        // writing null.
        if (this.rid == null)
        {
            this.rid = "";
        }
        this.carrier = "UNKNOWN";
        // Carrier keeps the "UNKNOWN" default when the operator name is null or empty; otherwise
        // the operator name replaces it.
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String telephoneCarrier = telephonyManager.getNetworkOperatorName();
        if (telephoneCarrier != null && telephoneCarrier.length() > 0)
        {
            this.carrier = telephoneCarrier;
        }
        this.model = Build.MODEL;
        this.hwRevision = "";
        // For example, a release of "4.4" is stored as "Android 4.4".
        this.osVersion = "Android " + Build.VERSION.RELEASE;


    }

    @Override
    public void write(JSONObject props) throws JSONException
    {
        JSONObject avalue = new JSONObject();
        // After construction rid is never null, so in practice only an empty referrer skips this
        // key.
        if (rid != null && rid.length() > 0)
            avalue.put("RID", rid);
        // Read on every write, not cached like the other values.
        avalue.put("IFA", UserAgent.getExtraUserAgent());
        props.put("avalue", avalue);
        props.put("udid", udid);
        props.put("carr", carrier);
        // The name is resolved up to four times here. It is written only when it is non-null,
        // non-empty and not the default marker; for example, null passes the first test but fails
        // the null test, so "ANDROID" is written.
        if (!"native_default_distribution".equals(Distribution.resolveDistributionName(context))
                && Distribution.resolveDistributionName(context) != null
                && Distribution.resolveDistributionName(context).length() > 0)
        {
            props.put("pltfmsku", Distribution.resolveDistributionName(context));
        }
        else
        {
            props.put("pltfmsku", "ANDROID");
        }
        props.put("osrev", osVersion);
        props.put("hwty", model);
        props.put("hwrev", hwRevision);

        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo;
        String networkType;
        // activeNetworkInfo is assigned inside the condition. "NONE" covers a missing manager, no
        // active network, or a network that is neither connected nor connecting.
        if (connectivityManager != null &&
                (activeNetworkInfo = connectivityManager.getActiveNetworkInfo()) != null &&
                activeNetworkInfo.isConnectedOrConnecting())
        {
            // Any connected type other than Wi-Fi, such as mobile data, is reported as "WWAN".
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            {
                networkType = "WIFI";
            }
            else
            {
                networkType = "WWAN";
            }
        }
        else
        {
            networkType = "NONE";
        }
        props.put("netty", networkType);
    }
}
