// Stand-in for the KProgressHUD library, which is not served here (see the class comment).
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the KProgressHUD library (com.kaopiz.kprogresshud), which is not served here; only
 * the members this app calls.
 * A frameless dialog over the dimmed screen: a spinner on a dark rounded box, with a label and a
 * details label under it when they are not empty.
 */
public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Dialog dialog;
    private final SpinView spinView;
    private final TextView labelView;
    private final TextView detailsLabelView;

    private KProgressHUD(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);
        int spinSize = (int) (40 * density);

        spinView = new SpinView(context, density);
        labelView = newLabel(context, 15);
        detailsLabelView = newLabel(context, 13);

        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(10 * density);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(padding, padding, padding, padding);
        box.setBackground(background);
        box.addView(spinView, new LinearLayout.LayoutParams(spinSize, spinSize));
        box.addView(labelView);
        box.addView(detailsLabelView);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(box);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setGravity(Gravity.CENTER);
        }
    }

    private static TextView newLabel(Context context, int sizeSp) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(sizeSp);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(View.GONE);
        return view;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /**
     * The spinner is the only style here.
     */
    public KProgressHUD setStyle(Style style) {
        // The style argument is ignored and the spinner always shows, unlike the library, whose
        // setStyle chooses among the spinner and determinate pie, annular and bar views.
        return this;
    }

    public KProgressHUD setLabel(String label) {
        setText(labelView, label);
        return this;
    }

    public KProgressHUD setDetailsLabel(String detailsLabel) {
        setText(detailsLabelView, detailsLabel);
        return this;
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Whether back dismisses the HUD.
     */
    public KProgressHUD setCancellable(boolean isCancellable) {
        dialog.setCancelable(isCancellable);
        return this;
    }

    /**
     * 1 turns the spinner once a second; 2 twice as fast.
     */
    public KProgressHUD setAnimationSpeed(int scale) {
        spinView.frameTime = Math.max(1, 1000 / 12 / Math.max(1, scale));
        return this;
    }

    /**
     * How dark the screen behind gets, from 0 (not at all) to 1 (black).
     */
    public KProgressHUD setDimAmount(float dimAmount) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setDimAmount(dimAmount);
        }
        return this;
    }

    public KProgressHUD show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Twelve spokes, the leading one brightest, stepping one spoke every frameTime ms while on
     * screen.
     */
    private static class SpinView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int frameTime = 1000 / 12;
        private int step;
        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                step = (step + 1) % 12;
                invalidate();
                postDelayed(this, frameTime);
            }
        };

        SpinView(Context context, float density) {
            super(context);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(3 * density);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            postDelayed(tick, frameTime);
        }

        @Override
        protected void onDetachedFromWindow() {
            removeCallbacks(tick);
            super.onDetachedFromWindow();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            float outer = Math.min(cx, cy) - paint.getStrokeWidth();
            float inner = outer / 2;
            for (int k = 0; k < 12; k++) {
                double angle = Math.toRadians((step - k) * 30);
                float sin = (float) Math.sin(angle);
                float cos = (float) Math.cos(angle);
                paint.setAlpha(255 * (12 - k) / 12);
                canvas.drawLine(cx + inner * sin, cy - inner * cos, cx + outer * sin, cy - outer * cos, paint);
            }
        }
    }
}
