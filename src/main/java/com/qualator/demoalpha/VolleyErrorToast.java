/*
 * Maps a Volley failure to a short toast by testing its class in a fixed order.
 */
package com.qualator.demoalpha;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/** The toast the screens show for a failed request, by the kind of failure. */
public class VolleyErrorToast {

    public static void show(Context context, VolleyError error) {
        // NoConnectionError is a subclass of NetworkError, so it must be tested before the
        // NetworkError branch for "No Network!" to show.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            Toast.makeText(context, "No Network!", Toast.LENGTH_SHORT).show();
        } else if (error instanceof AuthFailureError) {
            Toast.makeText(context, "Authentication Error!", Toast.LENGTH_SHORT).show();
        } else if (error instanceof ServerError) {
            Toast.makeText(context, "Server Side Error!", Toast.LENGTH_SHORT).show();
        } else if (error instanceof NetworkError) {
            Toast.makeText(context, "Network Error!", Toast.LENGTH_SHORT).show();
        } else if (error instanceof ParseError) {
            // A plain VolleyError, or any subclass not listed here, matches no branch and shows
            // nothing.
            Toast.makeText(context, "Parse Error!", Toast.LENGTH_SHORT).show();
        }
    }
}
