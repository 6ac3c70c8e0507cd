/*
 * Declares an empty class with no fields or methods.
 */
package com.dorrotro.android.data.extension.pubsub;

public class PubSubManager {
}
