/*
 * ButterKnife binding for PlayerFragment. The constructor assigns nine required view fields,
 * failing through Utils if any is missing or of the wrong type. It then attaches debouncing click
 * listeners. The repeat view is required, while player_play_button, next, previous, playlist and
 * imageView3 are looked up with findViewById and wired only when present, which matches their
 * @Optional handlers. Each wired view is kept in a field so unbind can remove its listener. unbind
 * clears the target, the view fields and the listeners, and a second call throws
 * IllegalStateException.
 */
package com.renriro.knshAudioBook.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renriro.knshAudioBook.R;
import com.renriro.knshAudioBook.view.MediaSeekBar;

public class PlayerFragment_ViewBinding implements Unbinder {
  private PlayerFragment target;

  /**
   * These fields hold the views that received listeners; a null optional field means that view was
   * absent and has nothing to remove.
   */
  private View repeatClickView;

  private View playButtonView;

  private View nextView;

  private View previousView;

  private View playlistView;

  private View closeView;

  public PlayerFragment_ViewBinding(PlayerFragment target, View source) {
    this.target = target;

    View view;
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'seekBar'", MediaSeekBar.class);
    target.albumCover = Utils.findRequiredViewAsType(source, R.id.album_cover, "field 'albumCover'", ImageView.class);
    target.audioTitle = Utils.findRequiredViewAsType(source, R.id.audio_title, "field 'audioTitle'", TextView.class);
    target.magazineTitle = Utils.findRequiredViewAsType(source, R.id.magazine_title, "field 'magazineTitle'", TextView.class);
    target.playerPlay = Utils.findRequiredViewAsType(source, R.id.player_play, "field 'playerPlay'", ImageView.class);
    // The repeat view is looked up once and used both as the bound field and as a click source
    // routed to controller(v).
    view = Utils.findRequiredView(source, R.id.repeat, "field 'repeatImageView'");
    target.repeatImageView = Utils.castView(view, R.id.repeat, "field 'repeatImageView'", ImageView.class);
    repeatClickView = view;
    // DebouncingOnClickListener drops rapid repeat taps before they reach the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.controller(v);
      }
    });
    target.clockStatusDescription = Utils.findRequiredViewAsType(source, R.id.clock_status_description, "field 'clockStatusDescription'", TextView.class);
    target.clockSettingImage = Utils.findRequiredViewAsType(source, R.id.clock_setting, "field 'clockSettingImage'", ImageView.class);
    target.clockLayout = Utils.findRequiredViewAsType(source, R.id.clock_layout, "field 'clockLayout'", LinearLayout.class);
    // Optional views are looked up without the required check, so a layout without them binds
    // without error.
    view = source.findViewById(R.id.player_play_button);
    if (view != null) {
      playButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.playMedia();
        }
      });
    }
    // next, previous and playlist all call the same controller(v), which tells them apart by id.
    view = source.findViewById(R.id.next);
    if (view != null) {
      nextView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.controller(v);
        }
      });
    }
    view = source.findViewById(R.id.previous);
    if (view != null) {
      previousView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.controller(v);
        }
      });
    }
    view = source.findViewById(R.id.playlist);
    if (view != null) {
      playlistView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.controller(v);
        }
      });
    }
    view = source.findViewById(R.id.imageView3);
    if (view != null) {
      closeView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.close();
        }
      });
    }
  }

  @Override
  public void unbind() {
    PlayerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.seekBar = null;
    target.albumCover = null;
    target.audioTitle = null;
    target.magazineTitle = null;
    target.playerPlay = null;
    target.repeatImageView = null;
    target.clockStatusDescription = null;
    target.clockSettingImage = null;
    target.clockLayout = null;

    // repeatClickView is cleared without a null check because the constructor always sets it or
    // throws first.
    repeatClickView.setOnClickListener(null);
    repeatClickView = null;
    // Optional views are cleared only if they were found during binding.
    if (playButtonView != null) {
      playButtonView.setOnClickListener(null);
      playButtonView = null;
    }
    if (nextView != null) {
      nextView.setOnClickListener(null);
      nextView = null;
    }
    if (previousView != null) {
      previousView.setOnClickListener(null);
      previousView = null;
    }
    if (playlistView != null) {
      playlistView.setOnClickListener(null);
      playlistView = null;
    }
    if (closeView != null) {
      closeView.setOnClickListener(null);
      closeView = null;
    }
  }
}
