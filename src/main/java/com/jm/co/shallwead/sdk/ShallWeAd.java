/*
 * Holds one process-wide instance with the application context, created on the first init call.
 * Creating it also starts the client core and the buffer codec. The instance is the
 * ContextProvider the client core reads the context from. Static helpers build on it: the app key
 * from manifest meta-data, a device identifier, and ad dimensions from the screen size. showFullAd
 * initializes and opens the full-screen ad activity, and notifyActivityListener posts a notifier
 * to the client handler when a listener is set.
 */
package com.jm.co.shallwead.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.jm.co.shallwead.sdk.calls.ClientInfo;
import com.jm.co.shallwead.sdk.client.ClientCore;
import com.jm.co.shallwead.sdk.client.ClientSupport;
import com.jm.co.shallwead.sdk.client.ContextProvider;
import com.jm.co.shallwead.sdk.codec.BufferCodec;
import com.jm.co.shallwead.sdk.common.AppType;
import com.jm.co.shallwead.sdk.common.SdkLog;
import com.jm.co.shallwead.sdk.config.SdkConstants;

public final class ShallWeAd implements ContextProvider {

    public static final String LogDelim = "Level_";
    static ShallWeAdActivityListener activityListener = null;
    private static ShallWeAd instance = null;
    private Context context;

    public static void showFullAd(Context context)
    {
        showFullAd(context, null);
    }

    public static void showFullAd(Context context, ShallWeAdBannerListener shallWeAdBannerListener)
    {
        // init must run before the activity starts, because getContext and the size helpers
        // dereference instance.
        init(context);
        context.startActivity(new Intent(context, ShallWeAdActivity.class));

    }

    static void init(Context context)
    {
        // Only the first call creates the instance; contexts passed later are ignored.
        if(instance == null)
            instance = new ShallWeAd(context);
    }

    static void notifyActivityListener()
    {

        try
        {
            if(activityListener !=null)
            {
               ClientCore.getHandler().post(new ActivityListenerNotifier());
            }
        }catch (Throwable ex)
        {
            SdkLog.error(ex);
        }
    }

    /**
     * Returns the "ShallWeAd_AppKey" meta-data string, or "" when the meta-data or the key is
     * absent. It throws if the package lookup fails.
     */
    static String getAppKey() throws PackageManager.NameNotFoundException
    {
        String sReturn = "";
        PackageManager manager = ClientCore.getProvider().provideContext().getPackageManager();
        ApplicationInfo applicationInfo = manager.getApplicationInfo(ClientCore.getProvider().provideContext().getPackageName(), PackageManager.GET_META_DATA);
        sReturn = applicationInfo.metaData != null ? applicationInfo.metaData.getString("ShallWeAd_AppKey") : null;

        if (sReturn != null) {
            return sReturn;
        } else {
            return "";
        }
    }
    /**
     * Without a telephony service, the result is "NoTM_" plus the Android ID. Otherwise it joins
     * the device ID, the SIM serial (each "N" when null) and the Android ID with "_".
     */
    static String getDeviceId() {
        String deviceId = "";
        TelephonyManager telephonyManager = (TelephonyManager) ClientCore.getProvider().provideContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            deviceId = "NoTM_" + Settings.Secure.getString(ClientCore.getProvider().provideContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            deviceId = (telephonyManager.getDeviceId() != null?telephonyManager.getDeviceId() : "N") + "_"
                    + (telephonyManager.getSimSerialNumber() != null?telephonyManager.getSimSerialNumber() : "N") + "_"
                    + Settings.Secure.getString(ClientCore.getProvider().provideContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }


    private ShallWeAd(Context context)
    {
        // Storing the application context keeps the singleton from holding on to the activity
        // passed in.
        this.context = context.getApplicationContext();
        // Math.random() is below 1, so (int)(Math.random() * 1) is always 0 and the port is 4590.
        // The last argument is true only when the host package name equals one of two fixed names.
        ClientCore.init(this,  "ad2.service.example", "ad2.service.example",4590 + (int)(Math.random() * 1), SdkConstants.SERVER_OPTION, ClientInfo.create(AppType.AndroidApp), context.getApplicationInfo().packageName.compareTo("com.shallwead.android") == 0 || context.getApplicationInfo().packageName.compareTo("com.jnm.studymaster.androidapp") == 0);
        BufferCodec.init(SdkConstants.CODEC_KEY, SdkConstants.CODEC_KEY);
    }

    static Context getContext()
    {
        // Throws NullPointerException if called before init has created the instance.
        return instance.context;
    }

    /**
     * Height at least 1024 at 160 dpi or less gives 480 dp in pixels, rounded. Otherwise a
     * height/width ratio of 1.35 or less gives three quarters of the width, else the full width. A
     * 600x800 screen has ratio 1.33, giving 450.
     */
    static int getAdWidth() {
        DisplayMetrics metrics = instance.context.getResources().getDisplayMetrics();
        int width = 0;
        if (ClientSupport.getScreenHeight() >= 1024 && metrics.densityDpi <= 160) {
            width = (int)(480 * instance.context.getResources().getDisplayMetrics().density + 0.5);
        } else {
            float dRatio = ClientSupport.getScreenHeight()/(float)  ClientSupport.getScreenWidth();
            if (dRatio <= 1.35d) {
                width = ClientSupport.getScreenWidth() * 3/4 ;
            } else {
                width = ClientSupport.getScreenWidth();
            }
        }

        return width;

    }

    static int getAdHeight() {
        // Keeps a 320:50 shape; a width of 450 gives 22500/320 = 70.
        return (getAdWidth() * 50) / 320;
    }

    @Override
    public final Context provideContext() {
        return context;
    }
}
