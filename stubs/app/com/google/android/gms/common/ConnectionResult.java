/*
 * Stand-in for Google Play services' ConnectionResult (a device service this machine lacks): the
 * type that OnConnectionFailedListener receives. The stand-in client never fails to connect.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
