/*
 * Pins the message VolleyErrorHelper.getMessage gives for each kind of Volley error, and for each
 * HTTP status carried by a ServerError, with null as the second argument throughout.
 */
package com.pellaza.storesdk;

import static org.junit.Assert.assertEquals;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.pellaza.storesdk.net.VolleyErrorHelper;

import org.junit.Test;

import java.util.Collections;

public class VolleyErrorHelperTest {

    /**
     * Builds a ServerError whose response carries only the status code, with an empty body and no
     * headers.
     */
    private static ServerError status(int code) {
        return new ServerError(new NetworkResponse(code, new byte[0], Collections.<String, String>emptyMap(), false));
    }

    @Test
    public void messageForEachErrorTypeAndStatus() {
        assertEquals("An error has occurred.", VolleyErrorHelper.getMessage(new TimeoutError(), null));
        assertEquals("A network error has occurred.", VolleyErrorHelper.getMessage(new NoConnectionError(), null));
        assertEquals("A server error has occurred.", VolleyErrorHelper.getMessage(new AuthFailureError(), null));
        assertEquals("A server error has occurred.", VolleyErrorHelper.getMessage(new ParseError(), null));

        // Codes and messages pair by index; 504 has no message of its own and gets the general
        // one, the same text a timeout gets.
        int[] codes = {304, 400, 401, 402, 403, 404, 500, 502, 503, 504};
        String[] messages = {"Not Modified", "Bad Request", "Not Authorized", "Not Start mblog", "Forbidden",
                "Not Found", "Internal Server Error", "Bad Gateway", "Service Unavailable", "An error has occurred."};
        for (int i = 0; i < codes.length; i++)
            assertEquals(messages[i], VolleyErrorHelper.getMessage(status(codes[i]), null));
    }
}
