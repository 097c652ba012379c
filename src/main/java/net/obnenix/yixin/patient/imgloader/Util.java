/*
 * Groups static helpers; ToastUtil wraps Toast.makeText with the short duration, so callers pass
 * only a context and a text.
 */
package net.obnenix.yixin.patient.imgloader;

import android.content.Context;
import android.widget.Toast;

public class Util {

    public static class ToastUtil {

        /** A null text shows nothing. */
        public static void show(Context context, String text) {
            if (text != null) {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
