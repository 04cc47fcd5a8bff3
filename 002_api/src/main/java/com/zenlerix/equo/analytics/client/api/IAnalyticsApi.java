/*
 * Declares one operation, registerEvent, overloaded so a named event can carry an optional integer
 * value, text as a String, or a Gson JsonObject.
 */
package com.zenlerix.equo.analytics.client.api;

import com.google.gson.JsonObject;

public interface IAnalyticsApi {

  void registerEvent(String eventName, String textdata);
  void registerEvent(String eventName, int valuedata);
  void registerEvent(String eventName);
  void registerEvent(String eventName, int valuedata, String textdata);
  /**
   * These two overloads take a JsonObject where the others take a String.
   */
  void registerEvent(String eventName,  JsonObject textdata);
  void registerEvent(String eventName, int valuedata,  JsonObject textdata); 

}
