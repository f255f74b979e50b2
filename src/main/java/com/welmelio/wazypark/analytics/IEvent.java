/*
 * Declares a contract for objects that expose their event as a string.
 */
package com.welmelio.wazypark.analytics;

public interface IEvent {
    String getEvent();
}
