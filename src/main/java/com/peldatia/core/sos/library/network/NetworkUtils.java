/*
 * Reads the device's active network through ConnectivityManager and turns it into connection
 * checks and a short text label. getNetworkInfo is the single lookup that both isConnected and
 * getNetworkDescription start from. The two type predicates compare NetworkInfo.getType values
 * with ConnectivityManager constants. getGenerationName buckets a mobile subtype into a generation
 * label, and the description uses it only in its mobile branch. Nothing is cached, so every call
 * asks the system afresh.
 */
package com.peldatia.core.sos.library.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class NetworkUtils {

    /**
     * NetworkInfo를 구합니다.
     *
     * @param context
     *            {@link Context}
     * @return {@link NetworkInfo}
     */
    public static NetworkInfo getNetworkInfo(final Context context) {
        // The cast relies on getSystemService returning a ConnectivityManager for this key.
        // getActiveNetworkInfo returns null when there is no default network, so callers must
        // check for null.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
    }

    /**
     * 네트워크 연결 상태 확인
     * 
     * @param context
     *            {@link Context}
     * @return 결과
     */
    public static boolean isConnected(final Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        // The null check comes first, so having no active network yields false instead of a
        // NullPointerException. A network that exists but is still connecting also yields false.
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * {@link ConnectivityManager#TYPE_MOBILE} 여부를 구합니다.
     * 
     * @param networkType
     *            {@link NetworkInfo#getType()}
     * @return {@link ConnectivityManager#TYPE_MOBILE} 여부
     */
    public static boolean isMobileType(final int networkType) {
        return networkType == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * {@link ConnectivityManager#TYPE_WIFI} 여부를 구합니다.
     * 
     * @param networkType
     *            {@link NetworkInfo#getType()}
     * @return {@link ConnectivityManager#TYPE_WIFI} 여부
     */
    public static boolean isWifiType(final int networkType) {
        return networkType == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 시스템의 네트워크 정보 취득 후 로컬 타입으로 변환한다.
     * 
     * @param context
     *            Application Context.
     * @return 로컬타입으로 변환된 네트워크 정보.
     */
    public static String getNetworkDescription(Context context) {
        // Stays null when there is no active or connected network, so callers get null rather than
        // a label.
        String networkDescription = null;
        NetworkInfo networkInfo = getNetworkInfo(context);

        if (networkInfo != null && networkInfo.isConnected()) {
            int networkType = networkInfo.getType();
            if (isMobileType(networkType)) {
                // Example: a connected network with type name MOBILE and subtype LTE, whose
                // subtype name is LTE, gives MOBILE[4G:LTE]. The middle part comes from
                // getGenerationName and the last part straight from getSubtypeName.
                networkDescription = String.format("%s[%s:%s]", networkInfo.getTypeName(),
                        getGenerationName(networkInfo.getSubtype()), networkInfo.getSubtypeName());
            } else if (isWifiType(networkType)) {
                // A Wi-Fi network shows only its type name, for example WIFI.
                networkDescription = String.format("%s", networkInfo.getTypeName());
            } else {
                // Any other connected type is wrapped in parentheses, for example (ETHERNET),
                // which sets it apart from the mobile and Wi-Fi formats.
                networkDescription = String.format("(%s)", networkInfo.getTypeName());
            }
        }

        return networkDescription;
    }

    /**
     * 3G, 2G 를 판별한다.
     * 
     * @param networkSubType
     *            {@link NetworkInfo#getSubtype()}
     * @return String
     */
    public static String getGenerationName(final int networkSubType) {
        // Any subtype not matched by a case below, such as NETWORK_TYPE_UNKNOWN, keeps this label.
        String networkGeneration = "Other";

        // Each case sets the label and breaks. GPRS, EDGE, CDMA, 1xRTT and iDEN give 2G; UMTS, the
        // EVDO revisions, the HSPA variants and eHRPD give 3G; only LTE gives 4G.
        switch (networkSubType) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
            networkGeneration = "2G";
            break;
        case TelephonyManager.NETWORK_TYPE_EDGE:
            networkGeneration = "2G";
            break;
        case TelephonyManager.NETWORK_TYPE_CDMA:
            networkGeneration = "2G";
            break;
        case TelephonyManager.NETWORK_TYPE_1xRTT:
            networkGeneration = "2G";
            break;
        case TelephonyManager.NETWORK_TYPE_IDEN:
            networkGeneration = "2G";
            break;
        case TelephonyManager.NETWORK_TYPE_UMTS:
            networkGeneration = "3G";
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
            networkGeneration = "3G";
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
            networkGeneration = "3G";
            break;
        case TelephonyManager.NETWORK_TYPE_HSDPA:
            networkGeneration = "3G";
            break;
        case TelephonyManager.NETWORK_TYPE_HSUPA:
            networkGeneration = "3G";
            break;
        case TelephonyManager.NETWORK_TYPE_HSPA:
            networkGeneration = "3G";
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
            networkGeneration = "3G";
            break;
        case TelephonyManager.NETWORK_TYPE_EHRPD:
            networkGeneration = "3G";
            break;
        case TelephonyManager.NETWORK_TYPE_HSPAP:
            networkGeneration = "3G";
            break;
        case TelephonyManager.NETWORK_TYPE_LTE:
            networkGeneration = "4G";
            break;
        }

        // Formatting with a lone %s returns the chosen label unchanged.
        return String.format("%s", networkGeneration);
    }
}
