/*
 * Stand-in for Google Analytics v3's Tracker; the app only names the type.
 */
package com.google.analytics.tracking.android;

public class Tracker {
}
