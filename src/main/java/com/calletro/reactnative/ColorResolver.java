/*
 * Looks up a named color resource and returns it as a hex string, or null when the lookup gives no
 * id above zero.
 */
package com.calletro.reactnative;

import android.content.Context;
import android.os.Build;

import com.calletro.util.OSUtil;

class ColorResolver {
    public static String get(Context context, String colorName) {
        int colorId = OSUtil.getColorResourceIdentifier(colorName);
        if (colorId > 0) {
            // Formatted as eight uppercase hex digits in ARGB order, e.g. opaque red 0xFFFF0000
            // gives "#FFFF0000".
            int color;
            // From API 23 the theme-aware overload resolves themed colors; older versions fall
            // back to the deprecated call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = context.getResources().getColor(colorId, context.getTheme());
            } else {
                //noinspection deprecation
                color = context.getResources().getColor(colorId);
            }
            //#AARRGGBB
            return String.format("#%08X", color);
        } else {
            return null;
        }
    }
}
