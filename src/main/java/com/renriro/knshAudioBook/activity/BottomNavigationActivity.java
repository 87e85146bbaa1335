/*
 * Main screen with four bottom-navigation tabs, each with its own root fragment managed by
 * TabHelper, plus a mini player bar. onCreate builds the tabs, shows the home tab on a fresh
 * start, sets up the toolbar and registers a MediaControllerCompat.Callback with the shared media
 * browser helper. That callback keeps mIsPlaying, the play/pause icon, the title, the duration and
 * the thumbnail in step with the media session. The bar's buttons send play, pause and skip
 * commands back through the same helper, which is started in onStart and stopped in onDestroy.
 */
package com.renriro.knshAudioBook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.renriro.knshAudioBook.KnshAudioBook;
import com.renriro.knshAudioBook.MusicLibrary;
import com.renriro.knshAudioBook.PlayerHelper;
import com.renriro.knshAudioBook.R;
import com.renriro.knshAudioBook.fragment.HomePageFragment;
import com.renriro.knshAudioBook.fragment.MyLibraryFragment;
import com.renriro.knshAudioBook.fragment.WebViewFragment;
import com.renriro.knshAudioBook.utils.Tab;
import com.renriro.knshAudioBook.utils.TabHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BottomNavigationActivity extends BaseActivity {
    /**
     * The mini player views are optional in the layout; the callback checks each one for null
     * before touching it.
     */
    @Nullable
    @BindView(R.id.thumbnail)
    ImageView thumbnail;
    @Nullable
    @BindView(R.id.title)
    TextView title;
    @Nullable
    @BindView(R.id.duration)
    TextView duration;
    @Nullable
    @BindView(R.id.player_play)
    ImageView popupPlayerPlay;
    @Nullable
    @BindView(R.id.mediaController)
    LinearLayout mediaController;
    private PlayerHelper.MediaBrowserConnection mMediaBrowserHelper;
    /**
     * Last playback state reported by the callback; it decides whether the play button pauses or
     * plays.
     */
    private boolean mIsPlaying;
    private Unbinder unbinder;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = item -> {
        // Each item resets its tab to its root fragment and refreshes the icon; an unknown id
        // returns false, so the item is not marked selected.
        switch (item.getItemId()) {
            case R.id.navigation_homepage:
                tabHelper.switchTabToFirst(Tab.HOME_PAGE);
                setNavigationIcon();
                return true;
            case R.id.navigation_category:
                tabHelper.switchTabToFirst(Tab.CATEGORY);
                setNavigationIcon();
                return true;
            case R.id.navigation_playlist:
                tabHelper.switchTabToFirst(Tab.PLAY_LIST);
                setNavigationIcon();
                return true;
            case R.id.navigation_membership:
                tabHelper.switchTabToFirst(Tab.MEMBERSHIP);
                setNavigationIcon();
                return true;
        }
        return false;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom_navigation);
        unbinder = ButterKnife.bind(this);

        // One root fragment per tab; two of them are local HTML pages shown in WebViewFragment.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new HomePageFragment());
        fragments.add(WebViewFragment.newLocalWebInstance("news.html"));
        fragments.add(new MyLibraryFragment());
        fragments.add(WebViewFragment.newLocalWebInstance("memberInfo.html"));

        tabHelper = new TabHelper(savedInstanceState, getSupportFragmentManager(), R.id.fragmentContainer, fragments);
        BottomNavigationView navView = findViewById(R.id.navigation);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Only a fresh start selects the home tab; after recreation the saved state given to
        // TabHelper is left as it is.
        if (savedInstanceState == null) {
            tabHelper.switchTab(Tab.HOME_PAGE);
        }

        initToolbar();
        mMediaBrowserHelper = PlayerHelper.getInstance().getMediaBrowserHelper();
        PlayerHelper.getInstance().getMediaBrowserHelper().registerCallback(new BottomNavigationActivity.MediaBrowserListener());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // TabHelper writes its own state into the same bundle that its constructor receives on
        // recreation.
        tabHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Refreshes the icon once the restored stack depth can be read.
        setNavigationIcon();
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // The title is shown in the custom toolbarTitle view because the action bar's own
            // title is turned off.
            toolbarTitle.setText(getString(R.string.app_name));
        }
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Stops the media browser connection that onStart opens.
        mMediaBrowserHelper.onStop();
        super.onDestroy();
    }

    @Optional
    @OnClick(R.id.player_play)
    public void playMedia() {
        // A playing state pauses; any other state, such as paused, stopped or none, plays.
        if (mIsPlaying) {
            mMediaBrowserHelper.getTransportControls().pause();
        } else {
            mMediaBrowserHelper.getTransportControls().play();
        }
    }

    @Optional
    @OnClick({R.id.previous, R.id.next})
    public void controller(View v) {
        // One handler serves both skip buttons, which it tells apart by view id.
        switch (v.getId()) {
            case R.id.next:
                mMediaBrowserHelper.getTransportControls().skipToNext();
                break;
            case R.id.previous:
                mMediaBrowserHelper.getTransportControls().skipToPrevious();
                break;
        }
    }

    @Optional
    @OnClick(R.id.mediaController)
    public void startPlayerActivity() {
        startActivity(new Intent(this, PlayerActivity.class));
    }

    private class MediaBrowserListener extends MediaControllerCompat.Callback {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat playbackState) {
            // A null state counts as not playing.
            mIsPlaying = playbackState != null &&
                    playbackState.getState() == PlaybackStateCompat.STATE_PLAYING;
            if (popupPlayerPlay != null) {
                popupPlayerPlay.setImageResource(mIsPlaying
                        ? R.drawable.icon_popup_pause_n
                        : R.drawable.icon_popup_play_n);
            }
            // The bar is only ever revealed here: the first playing state makes a GONE bar
            // visible, and nothing in this class hides it again.
            if (mIsPlaying && mediaController != null) {
                if (mediaController.getVisibility() == View.GONE) {
                    mediaController.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat mediaMetadata) {

            // Null metadata keeps the previous title, duration and thumbnail.
            if (mediaMetadata == null) {
                return;
            }
            if (title != null) {
                title.setText(mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
            }
            if (duration != null) {
                duration.setText(convertDuration(mediaMetadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)));
            }
            if (thumbnail != null) {
                // The album art is looked up from the media id through MusicLibrary.getAlbumRes
                // and loaded with Glide.
                Glide.with(KnshAudioBook.getContext())
                        .load(MusicLibrary.getAlbumRes(mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)))
                        .into(thumbnail);
            }
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            super.onQueueChanged(queue);
        }

        private String convertDuration(long duration) {
            // Seconds are zero-padded: 125000 ms gives minute 2, second 5, shown as "2:05".
            int second = (int) ((duration / 1000) % 60);
            // Minutes do not wrap at 60, so 3725000 ms gives 62 minutes and 5 seconds, shown as
            // "62:05".
            int minute = (int) (duration / (1000 * 60));

            return String.format(Locale.getDefault(), "%d:%02d", minute, second);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects the media browser each time the activity becomes visible.
        mMediaBrowserHelper.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
