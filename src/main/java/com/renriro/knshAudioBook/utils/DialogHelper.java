/*
 * Builds AlertDialogs with a message and up to two buttons. Each method only creates the dialog,
 * so callers must call show() themselves. Every dialog is cancelable, so the back button dismisses
 * it without running either button listener.
 */
package com.renriro.knshAudioBook.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class DialogHelper {
  /**
   * Fixed confirmation prompt about clearing downloads. The caller's listener runs on confirm,
   * while the negative button only cancels the dialog.
   */
  public static AlertDialog getDeleteDialog(Context context, DialogInterface.OnClickListener onClickListener) {
    return new AlertDialog.Builder(context)
        .setMessage("您確定要清除已經下載的檔案？會同步移除我的音樂庫清單")
        .setPositiveButton("確定", onClickListener)
        .setNegativeButton("取消", (dialog, which) -> dialog.cancel())
        .setCancelable(true)
        .create();
  }
  public static AlertDialog getDialog(Context context, String msg, DialogInterface.OnClickListener onClickListener) {
    return new AlertDialog.Builder(context)
        .setMessage(msg)
        .setPositiveButton("確定", onClickListener)
        .setNegativeButton("取消", (dialog, which) -> dialog.cancel())
        .setCancelable(true)
        .create();
  }
  /**
   * A null label omits that button entirely. Passing both labels as null gives a message-only
   * dialog that can only be closed by cancelling it.
   */
  public static AlertDialog getDialog(Context context, String msg, String positiveLabel, DialogInterface.OnClickListener positiveListener, String negativeLabel, DialogInterface.OnClickListener negativeListener) {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context).setMessage(msg);
    if (positiveLabel != null)
      alertDialogBuilder = alertDialogBuilder.setPositiveButton(positiveLabel, positiveListener);
    if (negativeLabel != null)
      alertDialogBuilder = alertDialogBuilder.setNegativeButton(negativeLabel, negativeListener);

    return alertDialogBuilder.setCancelable(true).create();
  }

  /**
   * Single-button variant. With a null label the dialog has no buttons at all.
   */
  public static AlertDialog getDialog(Context context, String msg, String positiveLabel, DialogInterface.OnClickListener positiveListener) {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context).setMessage(msg);
    if (positiveLabel != null)
      alertDialogBuilder = alertDialogBuilder.setPositiveButton(positiveLabel, positiveListener);
    return alertDialogBuilder.setCancelable(true).create();
  }
}
