/* Stand-in for the welvarex SDK, which can't be had here. */
package cn.welvarex.utils;

import android.text.TextUtils;
import android.util.Log;

public class LFLog {
    public static void i(String tag, Object... parts) {
        Log.i(tag, TextUtils.join(" ", parts));
    }
}
