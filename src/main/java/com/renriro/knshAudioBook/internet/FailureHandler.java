/*
 * Turns API failures into user feedback. onErrorResponse sends transport failures, which carry a
 * Volley error, to handleVolleyError, and sends server-reported errors to handleError. handleError
 * reads the code and message from the response's error object. Code 1011 shows a dialog whose
 * button calls gobackToMainPage, and any other code goes to handleNormalError. Both hooks are
 * empty here, so subclasses override them to react, and all dialogs and toasts use the context
 * passed in, which must be able to show them.
 */
package com.renriro.knshAudioBook.internet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.renriro.knshAudioBook.R;
import com.renriro.knshAudioBook.utils.LogHelper;
import com.renriro.knshAudioBook.utils.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class FailureHandler implements FailureCallback {

    private Context context;

    public FailureHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onErrorResponse(ApiError error) {
        if (error.getVolleyError() != null) {
            handleVolleyError(error.getVolleyError());
        } else {
            handleError(error);
        }
    }

    @Override
    public void handleError(ApiError error) {
        // 處理回傳錯誤
        try {
            // If the error object, code or message is missing, the JSONException is only logged
            // and the user sees nothing.
            JSONObject json = error.getResponse().getJSONObject("error");
            int code = json.getInt("code");
            String errorMessage = json.getString("message");
            if (code == 1011) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(errorMessage)
                        .setTitle("");
                builder.setPositiveButton("\u78ba\u5b9a", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        gobackToMainPage();
                    }
                });
                Dialog dialog = builder.create();
                dialog.show();
            } else {
                handleNormalError(error);
            }

        } catch (JSONException e) {
            LogHelper.error("hasErrorResponse", e.getMessage(), e);
        }
    }

    public void gobackToMainPage() {
    }

    public void handleNormalError(ApiError error) {
    }

    protected void handleVolleyError(VolleyError volleyError) {

        if (volleyError.getMessage() != null) {
            LogHelper.log("Volley Error : " + volleyError.getMessage());
        }

        // A missing connection gets a dialog with the localized network message, and a timeout
        // gets a plain "Timeout" dialog. Other errors show only a toast with the HTTP status, and
        // nothing at all when no response arrived.
        if (volleyError instanceof NetworkError) {
            // 找不到網路
            showErrorDialog(context.getString(R.string.errorNetworkConnection));
            return;

        } else if (volleyError instanceof TimeoutError) {
            // 連線逾時
            showErrorDialog("Timeout");
            return;
        } else {
            if (volleyError.networkResponse != null) {
                int statusCode = volleyError.networkResponse.statusCode;
                ToastHelper.showToast(context, "Status Code = " + volleyError.networkResponse.statusCode);
            }
        }
    }

    /**
     * Shows a dialog with no title and one button that just dismisses it, since the button's
     * listener is null.
     */
    private void showErrorDialog(String errorMessage) {
        new AlertDialog.Builder(context).setMessage(errorMessage).setTitle("")
                .setPositiveButton("\u78ba\u5b9a", null).create().show();
    }
}
