/*
 * Shows a two-button dialog with the given message, putting the left text and listener on the
 * negative button and the right text and listener on the positive button.
 */
package com.welvarex.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class LFAlertUtil {
    public static void showTwoButtonAlert(Context context, String message, String leftText, String rightText, DialogInterface.OnClickListener leftListener, DialogInterface.OnClickListener rightListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setNegativeButton(leftText, leftListener)
                .setPositiveButton(rightText, rightListener)
                .show();
    }
}
