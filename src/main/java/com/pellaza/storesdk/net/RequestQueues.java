package com.pellaza.storesdk.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley RequestQueue of the app, made on first use from the application context.
 */
public class RequestQueues {

    private static RequestQueues instance;

    private RequestQueue requestQueue;

    /**
     * synchronized so that two threads never make two instances.
     */
    public static synchronized RequestQueues getInstance() {
        if (instance == null)
            instance = new RequestQueues();

        return instance;
    }

    public synchronized RequestQueue getRequestQueue(Context ctx) {
        // The application context keeps the queue from holding on to an activity after it is
        // destroyed.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(ctx.getApplicationContext());

        return requestQueue;
    }
}
