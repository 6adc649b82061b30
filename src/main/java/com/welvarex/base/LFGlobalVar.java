package com.welvarex.base;

import android.graphics.Bitmap;

public class LFGlobalVar {
    /**
     * The picture that manual recognition confirms.
     */
    public static Bitmap sCardBitmap;
}
