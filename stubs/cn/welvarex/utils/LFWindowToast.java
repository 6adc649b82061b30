/* Stand-in for the welvarex SDK, which can't be had here. */
package cn.welvarex.utils;

import android.content.Context;
import android.widget.Toast;

public class LFWindowToast {
    public static void showToast(Context context, String text, int durationMillis) {
        Toast.makeText(context, text, durationMillis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
