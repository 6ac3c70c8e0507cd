/*
 * Stand-in for Crashlytics (com.crashlytics.android): a kit that reports no crashes and keeps
 * nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
