/*
 * Blocks the calling thread to get a device identifier from two sources, the callback-based OAID
 * SDK and the GUID SDK, and returns the first non-blank one, preferring OAID. fetchOaidValue turns
 * the listener callback into a suspend result and yields null when OAID is unsupported or fails,
 * so the GUID can still be used.
 */
package com.belvinia.evnenia.util

import android.content.Context
import deviceid.GuidSdk
import deviceid.OaidListener
import deviceid.OaidSdk
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import app.logging.Logger

/**
 * 统一获取设备 ID（OAID / GUID）
 */
object DeviceIdProvider {

    /**
     * 获取首个可用设备ID
     */
    fun fetchOaid(context: Context): String = runBlocking {
        // Values are added in list order, OAID then GUID, whichever finishes first, because each
        // deferred is awaited in turn.
        val results = mutableListOf<String>()

        // Both requests are started before the first await, so neither waits for the other to
        // begin.
        listOf(
            async { fetchOaidValue(context) },
            async { fetchGuid(context) },
        ).forEach { deferred ->
            deferred.await()?.let { results.add(it) }
        }

        // Throws NoSuchElementException when no non-blank value exists, e.g. OAID null and GUID
        // blank.
        val ret = results.first { it.isNotBlank() }
        Logger.error("DeviceUtils", "getDeviceId: $ret")
        ret
    }

    // -------------------- 各种设备 ID 获取方式 --------------------

    private suspend fun fetchOaidValue(context: Context): String? {

        if (!OaidSdk.isSupported(context)) {
            Logger.error("DeviceUtils", "OAID not supported")
            return null
        }

        // Suspends until the listener fires; success resumes with the OAID, error resumes with
        // null, and the empty lambda ignores cancellation.
        return suspendCancellableCoroutine { cont ->
            OaidSdk.getOaid(context, object : OaidListener {
                override fun onSuccess(oaid: String) {
                    Logger.info("DeviceUtils", "getOAID ASYNC OK: $oaid")
                    cont.resume(oaid) { _: Throwable -> }
                }

                override fun onError(exception: Exception) {
                    Logger.error("DeviceUtils", "getOAID ASYNC Error: ${exception.message}")
                    cont.resume(null) { _: Throwable -> }
                }
            })
        }
    }

    private suspend fun fetchGuid(context: Context): String {
        return GuidSdk.get(context).also {
            Logger.info("DeviceUtils", "getGUID: $it")
        }
    }
}
