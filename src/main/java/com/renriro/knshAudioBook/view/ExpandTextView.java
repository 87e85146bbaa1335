/*
 * A text view that toggles between two states: collapsed to collapsedMaxLines lines ending in an
 * ellipsis, and expanded with no line limit. Whether ellipsize is END serves as the record of
 * which state it is in.
 */
package com.renriro.knshAudioBook.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class ExpandTextView extends AppCompatTextView {

    /**
     * Number of lines shown when collapsing; 3 unless changed.
     */
    int collapsedMaxLines = 3;

    public ExpandTextView(Context context) {
        super(context);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void cycleTextViewExpansion() {
        TextView tv = this;

        // A view that starts without END ellipsize takes the else branch, so the first call
        // collapses it.
        if (tv.getEllipsize() == TextUtils.TruncateAt.END) {
            tv.setMaxLines(Integer.MAX_VALUE);

            ObjectAnimator animation = ObjectAnimator.ofInt(tv, "maxLines", Integer.MAX_VALUE);
            animation.setDuration(200).start();

            tv.setEllipsize(null);
        } else {
            tv.setMaxLines(collapsedMaxLines);

            ObjectAnimator animation = ObjectAnimator.ofInt(tv, "maxLines", collapsedMaxLines);
            animation.setDuration(200).start();

            tv.setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
