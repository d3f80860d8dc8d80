// Stand-in for Play services' ConnectionResult (Play services are a host app on the device).
// The stand-in client always connects, so no result is ever made; the type is only named.
package com.google.android.gms.common;

public class ConnectionResult {
}
