/*
 * Extends the base binding to fill the mini player fields and wire the clicks: player_play goes to
 * playMedia, mediaController goes to startPlayerActivity, and next and previous both go to
 * controller. A missing view leaves its field null and gets no listener. Each clicked view is
 * remembered so that unbind can detach its listener before the base class clears the toolbar
 * fields.
 */
package com.renriro.knshAudioBook.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renriro.knshAudioBook.R;

public class BottomNavigationActivity_ViewBinding extends BaseActivity_ViewBinding {
  private BottomNavigationActivity target;

  private View playerPlayClick;
  private View mediaControllerClick;
  private View nextClick;
  private View previousClick;

  public BottomNavigationActivity_ViewBinding(BottomNavigationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BottomNavigationActivity_ViewBinding(final BottomNavigationActivity target, View source) {
    // The superclass first binds toolbar and toolbarTitle from the same source.
    super(target, source);

    this.target = target;

    target.thumbnail = Utils.findOptionalViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.title = Utils.findOptionalViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.duration = Utils.findOptionalViewAsType(source, R.id.duration, "field 'duration'", TextView.class);
    View view;
    // Looked up directly because the view is needed both for the field and for the click listener;
    // castView on a missing view gives null.
    view = source.findViewById(R.id.player_play);
    target.popupPlayerPlay = Utils.castView(view, R.id.player_play, "field 'popupPlayerPlay'", ImageView.class);
    if (view != null) {
      playerPlayClick = view;
      // DebouncingOnClickListener suppresses rapid repeated clicks before calling doClick.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.playMedia();
        }
      });
    }
    view = source.findViewById(R.id.mediaController);
    target.mediaController = Utils.castView(view, R.id.mediaController, "field 'mediaController'", LinearLayout.class);
    if (view != null) {
      mediaControllerClick = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.startPlayerActivity();
        }
      });
    }
    view = source.findViewById(R.id.next);
    if (view != null) {
      nextClick = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // The clicked view is passed on so controller can tell next from previous by its id.
          target.controller(p0);
        }
      });
    }
    view = source.findViewById(R.id.previous);
    if (view != null) {
      previousClick = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.controller(p0);
        }
      });
    }
  }

  @Override
  public void unbind() {
    BottomNavigationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeat unbind throw.
    this.target = null;

    target.thumbnail = null;
    target.title = null;
    target.duration = null;
    target.popupPlayerPlay = null;
    target.mediaController = null;

    // Listeners are detached so later clicks no longer reach the unbound activity.
    if (playerPlayClick != null) {
      playerPlayClick.setOnClickListener(null);
      playerPlayClick = null;
    }
    if (mediaControllerClick != null) {
      mediaControllerClick.setOnClickListener(null);
      mediaControllerClick = null;
    }
    if (nextClick != null) {
      nextClick.setOnClickListener(null);
      nextClick = null;
    }
    if (previousClick != null) {
      previousClick.setOnClickListener(null);
      previousClick = null;
    }

    // The base fields are cleared last, after this class's own fields.
    super.unbind();
  }
}
