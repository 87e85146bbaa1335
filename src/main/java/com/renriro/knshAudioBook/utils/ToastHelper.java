/*
 * Reuses one static Toast so that rapid calls replace the visible text instead of queueing new
 * toasts. The context from the first call is kept.
 */
package com.renriro.knshAudioBook.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
  private static Toast toast;
  public static void showToast(Context context, String message) {
    if (toast == null)
      toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
    else {
      toast.setText(message);
      toast.setDuration(Toast.LENGTH_SHORT);
    }
    toast.show();
  }
}
