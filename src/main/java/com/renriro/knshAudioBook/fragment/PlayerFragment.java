/*
 * Player screen. It shows the current title, album, cover and play/pause state from a
 * MediaControllerCompat callback registered on the shared connection held by PlayerHelper, and it
 * forwards button taps to that connection's transport controls. onViewCreated wires the seek bar,
 * the auto-stop timer display and the controller callback. onDestroyView unregisters the callback,
 * and onDestroy disconnects the seek bar and unbinds the timer display. The last playback state
 * seen decides whether the play button pauses or plays, and a bottom sheet sets or cancels the
 * auto-stop timer.
 */
package com.renriro.knshAudioBook.fragment;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.bumptech.glide.Glide;
import com.renriro.knshAudioBook.KnshAudioBook;
import com.renriro.knshAudioBook.MusicLibrary;
import com.renriro.knshAudioBook.PlayerHelper;
import com.renriro.knshAudioBook.R;
import com.renriro.knshAudioBook.callback.AutoStopCallback;
import com.renriro.knshAudioBook.datatypes.FragmentType;
import com.renriro.knshAudioBook.view.MediaSeekBar;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class PlayerFragment extends BaseFragment {
    @BindView(R.id.seek_bar)
    MediaSeekBar seekBar;
    @BindView(R.id.album_cover)
    ImageView albumCover;
    @BindView(R.id.audio_title)
    TextView audioTitle;
    @BindView(R.id.magazine_title)
    TextView magazineTitle;

    @BindView(R.id.player_play)
    ImageView playerPlay;

    @BindView(R.id.repeat)
    ImageView repeatImageView;

    @BindView(R.id.clock_status_description)
    TextView clockStatusDescription;

    @BindView(R.id.clock_setting)
    ImageView clockSettingImage;

    @BindView(R.id.clock_layout)
    LinearLayout clockLayout;

    /**
     * Set in onViewCreated; the click handlers read it, so they rely on the view having been
     * created.
     */
    private PlayerHelper.MediaBrowserConnection mMediaBrowserHelper;
    /**
     * Java's default of false holds until the first playback-state callback arrives, so the first
     * tap before then sends play.
     */
    private boolean mIsPlaying;
    /** Registered on the shared connection while this fragment's view exists. */
    private MediaControllerCompat.Callback mControllerCallback;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player, container, false);
        ButterKnife.bind(this, view);

        // Tapping the clock area opens the timer sheet.
        clockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClockSetting();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMediaBrowserHelper = PlayerHelper.getInstance().getMediaBrowserHelper();
        // Each update is posted through runOnUiThread, so the view changes happen on the UI thread
        // whatever thread PlayerHelper calls from.
        PlayerHelper.getInstance().bindDisplayAutoStopTime(clockSettingImage, clockStatusDescription, new AutoStopCallback() {
            @Override
            public void updateTime(int seconds, String description) {
                getActivity().runOnUiThread(()->{
                    clockStatusDescription.setText(description);
                });
            }

            @Override
            public void updateStatus(boolean isSet) {
                // When no timer is set, the icon is reset and the description returns to the fixed
                // text "定時".
                if(isSet)
                {
                    getActivity().runOnUiThread(()->{
                        clockSettingImage.setImageResource(R.drawable.ic_clock_set);
                    });
                }else
                {
                    getActivity().runOnUiThread(()->{
                        clockSettingImage.setImageResource(R.drawable.ic_clock_not_set);
                        clockStatusDescription.setText("定時");
                    });
                }

            }
        });
        // The seek bar is handed to PlayerHelper, which drives it; onDestroy disconnects it.
        PlayerHelper.getInstance().setSeekBar(seekBar);

        mControllerCallback = new MediaControllerCompat.Callback(){
            @Override
            public void onMetadataChanged(MediaMetadataCompat metadata) {
               // Each view is checked before it is set.
               if(audioTitle!=null)
                    audioTitle.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
                if(magazineTitle!=null)
                    magazineTitle.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
                if(albumCover!=null)
                    Glide.with(KnshAudioBook.getContext())
                            .load(MusicLibrary.getAlbumRes(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)))
                            .into(albumCover);
            }

            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                // A null state counts as not playing. Only STATE_PLAYING counts as playing, so a
                // paused or buffering state shows the play icon.
                mIsPlaying = state != null &&
                        state.getState() == PlaybackStateCompat.STATE_PLAYING;
                if(playerPlay!=null)
                    playerPlay.setImageResource(mIsPlaying ? R.drawable.icon_popup_pause_n : R.drawable.icon_popup_play_n);
            }
        };
        // The same object is removed in onDestroyView, so the field must not be replaced between
        // these two calls.
        PlayerHelper.getInstance().getMediaBrowserHelper().registerCallback(mControllerCallback);
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super so that no controller callback reaches views that are being
        // torn down.
        PlayerHelper.getInstance().getMediaBrowserHelper().unregisterCallback(mControllerCallback);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    /**
     * The picker runs from 1 to 60 and starts at 30. The sheet's text and button mirror
     * PlayerHelper.isEnableAutoStop(), and the button toggles the timer.
     */
    public void showClockSetting()
    {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext());
        bottomSheetDialog.setContentView(R.layout.fragment_clock_select);
        NumberPicker myNumberPicker = bottomSheetDialog.findViewById(R.id.numPicker);
        myNumberPicker.setMinValue(1);
        myNumberPicker.setMaxValue(60);
        myNumberPicker.setValue(30);
        TextView description = bottomSheetDialog.findViewById(R.id.clock_description);
        Button btn = bottomSheetDialog.findViewById(R.id.clock_button);

        // While a timer runs, the picker is locked and the button becomes the stop action.
        if(PlayerHelper.getInstance().isEnableAutoStop())
        {
            myNumberPicker.setEnabled(false);
            description.setText("按下停止按鈕關閉計時器");
            btn.setText("停止");

        }else
        {
            myNumberPicker.setEnabled(true);
            description.setText("設定計時器，等待計時結束便會停止播放");
            btn.setText("啟動");
        }

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is checked again at click time rather than relying on the state when
                // the sheet opened.
                if(PlayerHelper.getInstance().isEnableAutoStop())
                {
                    PlayerHelper.getInstance().stopAutoStopPlay();
                    myNumberPicker.setEnabled(true);
                    description.setText("設定計時器，等待計時結束便會停止播放");
                    btn.setText("啟動");
                    bottomSheetDialog.dismiss();
                }else
                {
                    // The picked value, 1 to 60, is passed unchanged to startAutoStopPlay.
                    PlayerHelper.getInstance().startAutoStopPlay(myNumberPicker.getValue());
                    myNumberPicker.setEnabled(false);
                    description.setText("按下停止按鈕關閉計時器");
                    btn.setText("停止");
                    bottomSheetDialog.dismiss();
                }


            }
        });

        bottomSheetDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        seekBar.disconnectController();
        PlayerHelper.getInstance().unbindDisplayAutoStopTime();
    }

    @OnClick(R.id.player_play_button)
    @Optional
    public void playMedia()
    {
        // A tap while mIsPlaying is true sends pause; otherwise it sends play. The icon changes
        // only when onPlaybackStateChanged reports the new state.
        if (mIsPlaying) {
            mMediaBrowserHelper.getTransportControls().pause();
        } else {
            mMediaBrowserHelper.getTransportControls().play();
        }
    }

    @OnClick({R.id.previous, R.id.next, R.id.repeat, R.id.playlist})
    @Optional
    public void controller(View view)
    {
        // One handler serves four buttons and dispatches on the tapped view's id.
        switch (view.getId())
        {
            case R.id.previous:
                mMediaBrowserHelper.getTransportControls().skipToPrevious();
                break;
            case R.id.next:
                mMediaBrowserHelper.getTransportControls().skipToNext();
                break;
            case R.id.repeat:
                // PlayerHelper supplies the next mode, which is sent to the controller; the icon
                // is then chosen from the same value. A mode outside the three cases leaves the
                // icon unchanged.
                int newRepeatMode = PlayerHelper.getInstance().getNextRepeatMode();
                mMediaBrowserHelper.getTransportControls().setRepeatMode(newRepeatMode);
                switch (newRepeatMode){
                    case PlaybackStateCompat.REPEAT_MODE_ALL:
                        ((ImageView)view).setImageResource(R.drawable.icon_player_repeat_album_n);
                        break;
                    case PlaybackStateCompat.REPEAT_MODE_ONE:
                        ((ImageView)view).setImageResource(R.drawable.icon_player_repeat_song_n);
                        break;
                    case PlaybackStateCompat.REPEAT_MODE_NONE:
                        ((ImageView)view).setImageResource(R.drawable.icon_player_repeat_no_n);
                        break;
                }
                break;
            case R.id.playlist:
                // The current magazine from the shared connection is passed under "magazine" to
                // the PLAYBOOK screen.
                Bundle bundle = new Bundle();
                bundle.putParcelable("magazine", PlayerHelper.getInstance().getMediaBrowserHelper().getCurrentMag());
                startActivity(generateSingleStackIntent(FragmentType.PLAYBOOK, bundle));
                break;
        }
    }

    @OnClick(R.id.imageView3)
    @Optional
    public void close()
    {
        // Closing finishes the whole hosting activity, not just this fragment.
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
