/*
 * Handles broadcasts with the action "repeating": it reads the interval and start time held by the
 * shared AnalyticsManager, logs them as one tracker event, flushes the event queue, then resets
 * the manager.
 */
package com.belvinia.evnenia.analytics.evnenia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.analytics.EventLogger;

import app.tracker.EventQueue;
import app.tracker.AnalyticsManager;
import app.tracker.TrackerEvent;

public class AlarmReceiver extends BroadcastReceiver {
  private AnalyticsManager analyticsManager;

  @Override
  public void onReceive(Context context, Intent intent) {
    analyticsManager = AnalyticsManager.getInstance();
    String action = intent.getAction();
    if( action.equals("repeating") ){
      long interval = analyticsManager.getInterval();
      long startTime = analyticsManager.getStartTime();
      // A zero or negative interval logs nothing, but reset below is still called.
      if( interval > 0 ) {
        EventLogger.log(new TrackerEvent().trackInterval(interval, startTime));
        EventQueue.getInstance().flush();
      }
      analyticsManager.reset();
    }

  }

}
