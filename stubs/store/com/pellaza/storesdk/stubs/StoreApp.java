/*
 * Stand-in for the store app (com.idcappstore.app) on the device. install() registers it with a
 * launcher activity in Robolectric's package manager, and a receiver that answers the SDK's token
 * request with the token of the user logged in to the store (empty when logged out).
 */
package com.pellaza.storesdk.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.shadows.ShadowPackageManager;

public class StoreApp {

    public static final String PACKAGE = "com.idcappstore.app";

    public static void install(Context ctx, final String token) throws Exception {
        ComponentName launcher = new ComponentName(PACKAGE, PACKAGE + ".MainActivity");
        ShadowPackageManager packageManager = shadowOf(ctx.getPackageManager());
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);

        ctx.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Intent answer = new Intent("com.idcappstore.sdk.ACTION_RECEIVE_TOKEN");
                answer.putExtra("token", token);
                context.sendBroadcast(answer);
            }
        }, new IntentFilter("com.idcappstore.sdk.ACTION_REQUEST_TOKEN"));
    }
}
