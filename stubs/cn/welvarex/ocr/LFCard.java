/* Stand-in for the welvarex SDK, which can't be had here. */
package cn.welvarex.ocr;

import java.io.Serializable;

public class LFCard implements Serializable {
    /** The card's bounds in the recognized bitmap. */
    public final int left, top, right, bottom;
    public final boolean vertical;
    public final int mode;

    public LFCard(int left, int top, int right, int bottom, boolean vertical, int mode) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.vertical = vertical;
        this.mode = mode;
    }
}
