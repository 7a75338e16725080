package com.pellaza.storesdk.net;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Turns a Volley error into a fixed English message for display.
 */
public class VolleyErrorHelper {
    /**
     * Determines the type of error and returns the appropriate message.
     * @param error A VolleyError that was received
     * @param context The current context
     * @return A string describing the error.
     */
    public static String getMessage(Object error, Context context) {
        // Order matters here. TimeoutError is tested first, then server errors, then network
        // errors, and anything else falls through, including null and non-Volley objects.
        if (error instanceof TimeoutError) {
            return "An error has occurred.";
        }
        else if (isServerProblem(error)) {
            // AuthFailureError is grouped with ServerError, so it gets a status-code message
            // rather than the network text.
            return handleServerError(error, context);
        }
        else if (isNetworkProblem(error)) {
            return "A network error has occurred.";
        }
        return "A server error has occurred.";
    }

    /**
     * Determines whether the problem is due to a network error
     * @param error The error object received
     * @return true if its a network problem
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    /**
     * Determines whether the problem is due to something on the server's end
     * @param error The error object received
     * @return true if its server's problem
     */
    private static boolean isServerProblem(Object error) {
        // Only these two types reach handleServerError, and both are VolleyError subclasses, so
        // the cast there holds.
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }
    /**
     * Determines the cause of the server error, and returns a string describing the error
     * @param err The error to be handled
     * @param context The current context
     * @return A string describing the error
     */
    private static String handleServerError(Object err, Context context) {
        // Callers must pass only ServerError or AuthFailureError, because any other type fails
        // this cast.
        VolleyError error = (VolleyError) err;

        NetworkResponse response = error.networkResponse;

        String message="";

        // An error without a response has no status code, so it gets the generic server message
        // instead.
        if(response != null) {
            switch (response.statusCode) {
                case 304:
                    message = "Not Modified";
                    break;
                case 400:
                    message = "Bad Request";
                    break;
                case 401:
                    message = "Not Authorized";
                    break;
                case 402:
                    message = "Not Start mblog";
                    break;
                case 403:
                    message = "Forbidden";
                    break;
                case 404:
                    message = "Not Found";
                    break;
                case 500:
                    message = "Internal Server Error";
                    break;
                case 502:
                    message = "Bad Gateway";
                    break;
                case 503:
                    message = "Service Unavailable";
                    break;
                // Status codes not listed here, such as 405 or 504, all share one generic message.
                default:
                    message = "An error has occurred.";
            }
        }
        else {
            message = "A server error has occurred.";
        }

        return message;
    }
}
