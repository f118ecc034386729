/*
 * Stand-in for the Spotlight tutorial library (not served here): told when a step is tapped.
 */
package com.wooplr.spotlight.utils;

public interface SpotlightListener {
    void onUserClicked(String usageId);
}
