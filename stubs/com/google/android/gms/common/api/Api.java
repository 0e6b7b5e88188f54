/*
 * Stand-in for Google Play services' Api token (see wearable/DataLayer.java): the stand-in has one
 * API, the Wearable one, so a client needs nothing from it.
 */
package com.google.android.gms.common.api;

public final class Api {
}
