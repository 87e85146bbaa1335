/*
 * ButterKnife binding for KnshDialogFragment. The constructor looks up the positive and negative
 * text views in the inflated layout and, for each one present, installs a
 * DebouncingOnClickListener that calls the matching fragment method. unbind detaches those
 * listeners and drops the references, so the views no longer reach the fragment.
 */
package com.renriro.knshAudioBook.view;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.renriro.knshAudioBook.R;

public class KnshDialogFragment_ViewBinding implements Unbinder {
    private KnshDialogFragment target;

    private View positiveClickView;
    private View negativeClickView;

    @UiThread
    public KnshDialogFragment_ViewBinding(final KnshDialogFragment target, View source) {
        this.target = target;

        View positiveClick =  source.findViewById(R.id.dialogPositiveTextView);
        // findViewById returns null when the layout lacks the ID, matching the fragment's
        // @Optional handlers. In that case the view is neither stored nor wired.
        if (positiveClick != null) {
            this.positiveClickView = positiveClick;
            // The debouncing listener ignores a further click that arrives before the previous one
            // has been handled, so a double tap does not run the handler twice.
            positiveClick.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clicked) {
                    target.onPositiveClick(clicked);
                }
            });
        }

        View negativeClick =  source.findViewById(R.id.dialogNegativeTextView);
        if (negativeClick != null) {
            this.negativeClickView = negativeClick;
            negativeClick.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clicked) {
                    target.onNegativeClick(clicked);
                }
            });
        }
    }

    @Override
    public void unbind() {
        // A second unbind throws, because target is cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target = null;

        if (this.positiveClickView != null) {
            this.positiveClickView.setOnClickListener(null);
            this.positiveClickView = null;
        }

        if (this.negativeClickView != null) {
            this.negativeClickView.setOnClickListener(null);
            this.negativeClickView = null;
        }
    }
}
