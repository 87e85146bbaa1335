/*
 * Shows and drives playback progress for a MediaControllerCompat session: a seek bar between an
 * elapsed-time label and a remaining-time label. Once a controller is attached, its callback takes
 * the bar's maximum from the track duration in the metadata. On each playback state it snaps the
 * bar to the reported position and, while playing, runs a linear ValueAnimator from there to the
 * end, so the bar advances without polling. Dragging sets a tracking flag that cancels the
 * animator on its next frame, and releasing the thumb sends seekTo to the controller. Progress and
 * maximum are both in milliseconds, matching the session's position and duration.
 */
package com.renriro.knshAudioBook.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.renriro.knshAudioBook.R;

import java.util.Locale;

public class MediaSeekBar extends RelativeLayout {
    private AppCompatSeekBar appCompatSeekBar;
    private TextView remain;
    private TextView current;
    private ControllerCallback mControllerCallback;
    private MediaControllerCompat mMediaController;
    private ValueAnimator mProgressAnimator;
    private boolean mIsTracking = false;

    public MediaSeekBar(Context context) {
        super(context);
        initView(context);
    }

    public MediaSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MediaSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated without a parent and then added as this layout's child, so the bar and both
        // labels live inside this RelativeLayout.
        View seekLayout = inflate(context, R.layout.view_meida_seek_bar, null);
        appCompatSeekBar = seekLayout.findViewById(R.id.app_compat_seek_bar);
        remain = seekLayout.findViewById(R.id.remain_time);
        current = seekLayout.findViewById(R.id.current_time);
        // The listener field is already assigned here, because field initializers run right after
        // super() and before the constructor body calls initView.
        appCompatSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        addView(seekLayout);
    }

    /**
     * Passing null detaches the current controller; passing a controller registers a fresh
     * callback and replays the controller's current metadata and state, so the bar is correct
     * without waiting for the next change.
     */
    public void setMediaController(MediaControllerCompat mediaController) {
        if (mediaController != null) {
            // The earlier controller, if any, stops updating the bar before the new one does.
            disconnectController();
            mControllerCallback = new ControllerCallback();
            mediaController.registerCallback(mControllerCallback);
        } else if (mMediaController != null) {
            mMediaController.unregisterCallback(mControllerCallback);
            mControllerCallback = null;
        }
        mMediaController = mediaController;
        // Order matters: onMetadataChanged resets progress to 0 and sets the max, then
        // onPlaybackStateChanged moves to the current position and times the animation against
        // that max; in the null branch the callback is null and this is skipped.
        if (mControllerCallback != null) {
            mControllerCallback.onMetadataChanged(mediaController.getMetadata());
            mControllerCallback.onPlaybackStateChanged(mediaController.getPlaybackState());
        }
    }

    /**
     * Does nothing when no controller is attached; otherwise it unregisters this view's callback
     * and forgets both, after which session updates no longer reach the bar.
     */
    public void disconnectController() {
        if (mMediaController != null) {
            mMediaController.unregisterCallback(mControllerCallback);
            mControllerCallback = null;
            mMediaController = null;
        }
    }

    /**
     * Formats milliseconds as zero-padded minutes and seconds, e.g. 125000 ms gives 125 s and then
     * "02:05"; minutes are not folded into hours, so 3725000 ms gives "62:05".
     */
    private String convertDuration(long duration) {
        long seconds = duration / 1000;
        int progressMinutes = (int)(seconds / 60);
        int progressSeconds = (int)(seconds % 60);
        return String.format(Locale.getDefault(),"%02d:%02d", progressMinutes, progressSeconds);
    }

    /**
     * Time left is the bar maximum minus the given progress, e.g. max 300000 and progress 125000
     * leave 175 s, giving "- 02:55".
     */
    private String convertDurationReverse(long duration) {
        long seconds = (appCompatSeekBar.getMax() - duration) / 1000;
        int progressMinutes = (int)(seconds / 60);
        int progressSeconds = (int)(seconds % 60);
        return String.format(Locale.getDefault(),"- %02d:%02d", progressMinutes, progressSeconds);
    }

    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Fires for user drags and also for setProgress calls from the animator and callback,
            // so both labels follow every change of the bar.
            current.setText(convertDuration(seekBar.getProgress()));
            remain.setText(convertDurationReverse(seekBar.getProgress()));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // While this flag is set, the next animator frame cancels the animation, so the
            // running progress does not fight the user's drag.
            mIsTracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Without a controller there is nothing to seek; the labels still follow the thumb.
            if (mMediaController != null) {
                // The bar's progress is passed as a millisecond position; the session's resulting
                // state change restarts the animation from there.
                mMediaController.getTransportControls().seekTo(seekBar.getProgress());
            }
            current.setText(convertDuration(seekBar.getProgress()));
            // Clearing the flag does not resume animation by itself; a new one starts only when
            // the session reports another playback state.
            mIsTracking = false;
        }
    };

    private class ControllerCallback extends MediaControllerCompat.Callback implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);
            // Any running animation is cancelled first, so at most one animator drives the bar at
            // a time.
            if (mProgressAnimator != null) {
                mProgressAnimator.cancel();
                mProgressAnimator = null;
            }
            // A null state puts the bar back at the start with no animation.
            int progress = state != null ? (int) state.getPosition() : 0;
            appCompatSeekBar.setProgress(progress);
            if (state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                // Real-time length of the remaining run, scaled by playback speed, e.g. max
                // 600000, progress 120000 and speed 2.0 give a 240000 ms animation.
                int timeToEnd = (int)((appCompatSeekBar.getMax() - progress) / state.getPlaybackSpeed());
                mProgressAnimator = ValueAnimator.ofInt(progress, appCompatSeekBar.getMax()).setDuration(timeToEnd);
                mProgressAnimator.setInterpolator(new LinearInterpolator());
                mProgressAnimator.addUpdateListener(this);
                mProgressAnimator.start();
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);
            // Null metadata gives a maximum of 0, which leaves an empty bar.
            int duration = metadata != null ? (int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) : 0;
            appCompatSeekBar.setProgress(0);
            appCompatSeekBar.setMax(duration);
            // At the start the remaining label shows the full duration without the "- " prefix
            // that convertDurationReverse adds later.
            remain.setText(convertDuration(duration));
            current.setText(convertDuration(0));
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Cancelling from inside the update ends this run, and the bar stays where the user
            // puts it until the next playback state arrives.
            if (mIsTracking) {
                animation.cancel();
                return;
            }
            final int animProgress = (Integer) animation.getAnimatedValue();
            appCompatSeekBar.setProgress(animProgress);
            current.setText(convertDuration(appCompatSeekBar.getProgress()));
            remain.setText(convertDurationReverse(appCompatSeekBar.getProgress()));
        }
    }
}
