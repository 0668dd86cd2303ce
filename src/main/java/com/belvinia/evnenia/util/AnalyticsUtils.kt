/*
 * Routes every analytics call through one private tracker object whose methods have empty bodies,
 * so each public call here currently has no observable effect. Each public function takes the same
 * arguments as the tracker method of the same name and forwards them unchanged. No state is kept
 * besides the single tracker, and no call order is enforced.
 */
package com.belvinia.evnenia.util

import android.app.Activity
import android.content.Context

object AnalyticsUtils {

    /** The object as Java callers name it: AnalyticsUtils.Instance. */
    @JvmField
    val Instance: AnalyticsUtils = this
    // 空实现的统计跟踪器
    private class AnalyticsTracker {
        @Suppress("unused")
        fun onActivityResume(activity: Activity) {
        }

        @Suppress("unused")
        fun onActivityPause(activity: Activity) {
        }

        @Suppress("unused")
        fun trackEvent(
            context: Context,
            eventId: String,
            label: String,
            map: Map<*, *>?
        ) {
        }

        fun onPageStart(context: Context, pageName: String) {

        }

        fun onPageEnd(context: Context, pageName: String) {

        }


        fun initChannel(context: Context, appChannel: String, debugMode: Boolean) {

        }

        fun setDebugMode(context: Context, debugMode: Boolean) {

        }

        fun preInit(context: Context) {

        }
    }

    /**
     * One tracker instance shared by all calls; it is created when the object is first initialized
     * and never replaced.
     */
    private val tracker: AnalyticsTracker = AnalyticsTracker()

    /**
     * Each public method below returns nothing, so callers get no result or error back from the
     * tracker.
     */
    fun onActivityResume(activity: Activity) {
        tracker.onActivityResume(activity)
    }

    fun onActivityPause(activity: Activity) {
        tracker.onActivityPause(activity)
    }

    /**
     * map may be null and is forwarded as is; eventId and label are not checked here.
     */
    fun trackEvent(context: Context, eventId: String, label: String, map: Map<*, *>?) {
        tracker.trackEvent(context, eventId, label, map)
    }

    fun onPageStart(context: Context, pageName: String) {
        tracker.onPageStart(context, pageName)
    }

    fun onPageEnd(context: Context, pageName: String) {
        tracker.onPageEnd(context, pageName)
    }

    fun initChannel(context: Context, appChannel: String, debugMode: Boolean) {
        tracker.initChannel(context, appChannel, debugMode)
    }

    fun setDebugMode(context: Context, debugMode: Boolean) {
        tracker.setDebugMode(context, debugMode)
    }

    fun preInit(context: Context) {
        tracker.preInit(context)
    }
}
