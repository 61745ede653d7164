/*
 * Produces one device identifier string per process and caches it in a static field shared by both
 * getUDID overloads, so whichever overload runs first fixes the value for the other. Each overload
 * picks a source in order: the secure Android id, then the telephony device id (read only below
 * API 23), then the Wi-Fi MAC address. It hashes that source with UUID.nameUUIDFromBytes, so the
 * same source always yields the same UUID text. The first overload takes its context from
 * PlatformManager's activity, so PlatformManager must be initialised before it is called.
 */
package com.veldavia.common.platform;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.UUID;

public class Device {
    private static  String TAG = "GCLD";
	public Device() {

	}
    /**
     * Cached result; it stays null until a source is hashed successfully, so a failed attempt is
     * tried again on the next call.
     */
    private static String uuid = null;
	public static String getUDID(String package_name) {//equipmentIdentifier
        Log.e(TAG,"======= UDID ========");
        if( uuid == null ) {
            synchronized (Device.class) {
                String deviceId = null;
                // On API 23 and above the device id is left null, so the chain goes straight from
                // the Android id to the MAC address.
                if( android.os.Build.VERSION.SDK_INT < 23 ) {
                    final TelephonyManager tm = (TelephonyManager) PlatformManager.getInstance().getActivity().getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                    deviceId = tm.getDeviceId();
                }
                String androidId = Secure.getString(PlatformManager.getInstance().getActivity().getContentResolver(), Secure.ANDROID_ID);
                try {
                    // An Android id equal to the listed constant is handled like a missing one and
                    // falls through to the device id or the MAC address.
                    if (androidId != null && !"9774d56d682e549c".equals(androidId))
                        {
                            Log.e(TAG,"use android id");
                            // The id's UTF-8 bytes are hashed into a name-based UUID, so a given
                            // id always maps to the same string.
                            uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
                        }
                        else
                        {
                            if ( deviceId != null ) {
                                Log.e(TAG,"use device id");
                                uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")).toString();
                            } else {
                                Log.e(TAG,"use mac address");
                                WifiManager wifi = (WifiManager) PlatformManager.getInstance().getActivity().getSystemService(Context.WIFI_SERVICE);
                                WifiInfo info = wifi.getConnectionInfo ();
                                uuid = UUID.nameUUIDFromBytes(info.getMacAddress().getBytes("utf8")).toString();
                            }
                        }

                } catch (Exception e) {
                    // identifier stays unset; callers get null
                }
            }
        }

        return uuid;
	}
	
	public static String getUDID(Activity role,String package_name) {//equipmentIdentifier
        Log.e(TAG,"======= UDID ========");
        if( uuid == null ) {
            synchronized (Device.class) {
                String deviceId = null;
                if( android.os.Build.VERSION.SDK_INT < 23 ) {
                    final TelephonyManager tm = (TelephonyManager) PlatformManager.getInstance().getActivity().getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                    deviceId = tm.getDeviceId();
                }
                // Unlike the first overload, the Android id and the Wi-Fi service come from the
                // passed activity, while the telephony service still comes from PlatformManager's
                // activity.
                String androidId = Secure.getString(role.getContentResolver(), Secure.ANDROID_ID);
                try {
                    if (androidId != null && !"9774d56d682e549c".equals(androidId))
                        {
                            Log.e(TAG,"use android id");
                            uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
                        }
                        else
                        {
                            if ( deviceId != null ) {
                                Log.e(TAG,"use device id");
                                uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")).toString();
                            } else {
                                Log.e(TAG,"use mac address");
                                WifiManager wifi = (WifiManager) role.getSystemService(Context.WIFI_SERVICE);
                                WifiInfo info = wifi.getConnectionInfo ();
                                uuid = UUID.nameUUIDFromBytes(info.getMacAddress().getBytes("utf8")).toString();
                            }
                        }

                } catch (Exception e) {
                    // identifier stays unset; callers get null
                }
            }
        }

        return uuid;
	}
}
