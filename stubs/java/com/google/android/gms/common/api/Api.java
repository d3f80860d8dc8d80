// Stand-in for a Play services API handed to GoogleApiClient.Builder.addApi
// (Play services are a host app on the device); only its identity is used.
package com.google.android.gms.common.api;

public final class Api {
}
