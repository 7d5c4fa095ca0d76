// Stand-in for the Chartboost ad SDK (com.chartboost.sdk), with the members this code calls.
package com.chartboost.sdk;

/** How much the SDK logs. */
public enum LoggingLevel {
    ALL, NONE
}
