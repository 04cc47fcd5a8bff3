/*
 * Declares an analytics contract for switching analytics on, querying whether it is on, and
 * recording named events with a numeric value and optional text or JSON details.
 */
package com.zenlerix.equo.analytics.internal.api;

import com.google.gson.JsonObject;

public interface AnalyticsService {

  void enableAnalytics();

  boolean isEnabled();

  void registerEvent(String eventName, double value, String eventDetails);

  void registerEvent(
      String eventName,
      double value,
      JsonObject eventDetails);

  void registerEvent( String eventName, double value );

  void registerLaunchApp();
}
