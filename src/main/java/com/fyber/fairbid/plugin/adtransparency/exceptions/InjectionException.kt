/*
 * Signals an injection failure, carrying a message and an optional cause.
 */
package com.fyber.fairbid.plugin.adtransparency.exceptions

class InjectionException(message: String, e: Throwable?) : Exception(message, e)
