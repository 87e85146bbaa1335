/*
 * A DialogFragment that shows the dialog_input layout inside an AlertDialog. onCreateDialog
 * inflates the layout and binds it with ButterKnife, which routes taps on the positive and
 * negative text views to onPositiveClick and onNegativeClick. Each handler hides the keyboard,
 * calls its listener if one was set and then dismisses. The listeners are plain fields, not saved
 * in arguments or saved state, so they must be set on the instance before it is shown.
 */
package com.renriro.knshAudioBook.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.renriro.knshAudioBook.KnshAudioBook;
import com.renriro.knshAudioBook.R;

public class KnshDialogFragment extends DialogFragment {

    private String title, negativeLabel, positiveLabel, message;
    private OnDialogClickListener positiveListener, negativeListener;
    private Activity holdingActivity;

    @Optional
    @OnClick(R.id.dialogPositiveTextView)
    public void onPositiveClick(View v) {
        // The keyboard is hidden before the listener and dismiss, while the dialog's focused view
        // is still in its window.
        hideKeyboard(getDialog().getCurrentFocus());
        if (positiveListener != null) {
            positiveListener.onClick(this, v);
        }

        dismiss();
    }

    @Optional
    @OnClick(R.id.dialogNegativeTextView)
    public void onNegativeClick(View v) {
        hideKeyboard(getDialog().getCurrentFocus());
        // Follows the same order as the positive path, so the listener runs while the dialog is
        // still showing.
        if (negativeListener != null) {
            negativeListener.onClick(this, v);
        }

        dismiss();
    }

    public void setPositiveListener(OnDialogClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setNegativeListener(OnDialogClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // getActivity must be non-null here, which requires the fragment to be attached while it
        // creates its dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with no parent; the AlertDialog supplies the container through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_input, null, false);
        ButterKnife.bind(this, view);
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // A transparent window background leaves only the layout's own background visible. It
            // is set before super.onStart, which shows the dialog.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        super.onStart();
    }

    private void hideKeyboard(View currentFocusedView) {
        if (currentFocusedView != null) {
            // Not posted: dismiss follows in the same click, and once the dialog's window is gone
            // its token no longer reaches the keyboard.
            InputMethodManager inputManager = (InputMethodManager) KnshAudioBook.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(
                    currentFocusedView.getWindowToken(),
                    0
            );
        }
    }

    /**
     * Receives the fragment itself and the tapped view, so one listener can tell which dialog and
     * button fired.
     */
    public interface OnDialogClickListener {
        void onClick(DialogFragment dialog, View view);
    }
}
