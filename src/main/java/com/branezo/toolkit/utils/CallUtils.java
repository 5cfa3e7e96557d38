/*
 * Opens the phone dialer with a number through ACTION_DIAL; the user still places the call.
 */
package com.branezo.toolkit.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CallUtils {

    /** Opens the dialer with the number filled in. */
    public static void callNumber(Context context, String number) {
        // A null number becomes a bare "tel:" URI.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (number == null ? "" : number)));
        // NEW_TASK lets a non-activity context start the dialer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
