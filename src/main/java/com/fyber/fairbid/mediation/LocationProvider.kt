/*
 * Declares an empty class with no members, state or behaviour.
 */
package com.fyber.fairbid.mediation

class LocationProvider
