// Stand-in for GCM's receiver (Play services are a host app on the device): a RECEIVE broadcast
// is handed on to this app's service that handles RECEIVE, which calls onMessageReceived.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setComponent(null);
        service.setPackage(context.getPackageName());
        context.startService(service);
    }
}
