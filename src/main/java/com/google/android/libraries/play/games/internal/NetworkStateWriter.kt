/*
 * Builds a network-state record from a NetworkInfo and merges it into a Parcelable stored under
 * the key from logSystem.zza(). write reads the old value from source.zza, or takes
 * logSystem.zzb() when none is there. It converts data with zzby.zza and hands the old value, the
 * converted data and a zzcl of the network state and client info to logSystem.zzc. The result goes
 * into target.zza under the same key. mapType and mapTypeBase turn the Android connection type and
 * mobile subtype into the reported numbers.
 */
package com.google.android.libraries.play.games.internal

import android.annotation.SuppressLint
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Parcelable
import android.telephony.TelephonyManager

/** Writes the current network state into the data stored under the log system's key. */
internal class NetworkStateWriter(
    private val logSystem: zzan,
    private val settings: zzaq,
    private val converter: zzcf,
    marker: ByteArray?
) {
    @Suppress("DEPRECATION")
    fun write(
        data: Any,
        stateData: Any,
        source: zzam,
        target: zzam
    ) {
        // Read the existing data for this type from the source.
        var parcelable: Parcelable? = source.zza.get(logSystem.zza()) as Parcelable?
        if (parcelable == null) {
            // If there is none, retrieve the default.
            parcelable = logSystem.zzb()
        }

        // Throws ClassCastException unless data is a zzaz, before anything is written to target.
        val payload: zzst = zzby.zza(data as zzaz)

        // Like the payload cast, these casts throw before target is touched, so a stateData of the
        // wrong type leaves the target bundle unchanged.
        val state = stateData as zzce
        // stateData must be a zzce whose zzb() is a zzcb; otherwise these casts throw.
        val clientInfo: zzlu = (state.zzb() as zzcb).zza()
        val networkInfo: NetworkInfo? = state.zza().zza()

        // The object from zzwy.zze() is set through zza and zzb below, and only then is it turned
        // into a zzwy by zzv(). Its setters must therefore run before the zzc call.
        val networkState: zzww = zzwy.zze()

        // With no NetworkInfo, only the type is set, to 1; the connected flag is left unset.
        if (networkInfo == null) {
            networkState.zzb(1)
        } else {
            if (!networkInfo.isConnected) {
                // A disconnected network records only the flag; its type is never reported.
                networkState.zza(false)
            } else {
                // Both the flag and the mapped type are set here. For example, a connected Wi-Fi
                // network records true and 3.
                networkState.zza(true)
                networkState.zzb(mapType(networkInfo))
            }
        }

        // Ask the log system to update its data.
        val result = logSystem.zzc(
            parcelable, payload, zzcl(networkState.zzv() as zzwy, clientInfo)
        )

        // Put the result in the target's bundle under the same key.
        target.zza.putParcelable(logSystem.zza(), result)
    }

    /**
     * Maps the NetworkInfo to the reported network type: 1 unknown, 2 other mobile,
     * 3 Wi-Fi, 8 WiMAX, 9 Bluetooth, 11 Ethernet, 12 VPN, 13/14/15 for 2G/3G/4G.
     */
    @SuppressLint("InlinedApi")
    @Suppress("DEPRECATION")
    private fun mapType(networkInfo: NetworkInfo): Int {
        // Example: TYPE_ETHERNET gives 11, and TYPE_MOBILE with subtype LTE passes through
        // mapTypeBase and gives 15.
        val type = networkInfo.type
        // Every branch below assigns, so 0 is never returned.
        var value = 0

        // Only TYPE_MOBILE uses the subtype; other mobile types such as TYPE_MOBILE_MMS fall to 1.
        if (type == ConnectivityManager.TYPE_MOBILE) {
            val subtype = networkInfo.subtype
            // GSM, TD-SCDMA and IWLAN are only checked from API 25 on; earlier they reach
            // mapTypeBase and map to 2.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                // On these levels GSM, TD-SCDMA and IWLAN join the 13, 14 and 15 bands directly,
                // and every other subtype still goes through mapTypeBase.
                when (subtype) {
                    TelephonyManager.NETWORK_TYPE_GSM -> value = 13
                    TelephonyManager.NETWORK_TYPE_TD_SCDMA -> value = 14
                    TelephonyManager.NETWORK_TYPE_IWLAN -> value = 15
                    else -> value = mapTypeBase(subtype)
                }
            } else {
                value = mapTypeBase(subtype)
            }
        } else {
            when (type) {
                ConnectivityManager.TYPE_WIFI -> value = 3
                ConnectivityManager.TYPE_WIMAX -> value = 8
                ConnectivityManager.TYPE_BLUETOOTH -> value = 9
                ConnectivityManager.TYPE_ETHERNET -> value = 11
                ConnectivityManager.TYPE_VPN -> value = 12
                else -> value = 1
            }
        }

        return value
    }

    /**
     * Sorts the mobile subtypes checked on every API level into 13, 14 or 15. Everything else,
     * NETWORK_TYPE_UNKNOWN included, lands on 2.
     */
    @Suppress("DEPRECATION")
    private fun mapTypeBase(subtype: Int): Int {
        // A val with no initializer compiles because every when branch assigns it exactly once.
        val value: Int

        // For example, EDGE gives 13, HSPA gives 14, LTE gives 15, and any unlisted subtype gives
        // 2.
        when (subtype) {
            TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_GPRS,
            TelephonyManager.NETWORK_TYPE_IDEN -> value = 13
            TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_EVDO_B,
            TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_UMTS -> value = 14
            TelephonyManager.NETWORK_TYPE_LTE -> value = 15
            else -> value = 2
        }

        return value
    }

    /**
     * Returns the zzan given at construction, the same one whose zza() key write reads from and
     * writes to.
     */
    fun logSystem(): zzan {
        return logSystem
    }
}
