/*
 * Looks up a PlaylistViewHolder's four views by id when constructed and nulls them in unbind; the
 * holder's fields hold views only between those two calls.
 */
package com.renriro.knshAudioBook.view.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renriro.knshAudioBook.R;

public class PlaylistViewHolder_ViewBinding implements Unbinder {
  private PlaylistViewHolder target;

  public PlaylistViewHolder_ViewBinding(PlaylistViewHolder target, View source) {
    this.target = target;

    // Lookups run in this order, and the first missing or mistyped id throws, leaving the fields
    // after it unset.
    target.title = Utils.findRequiredViewAsType(source, R.id.audioTitle, "field 'title'", TextView.class);
    target.duration = Utils.findRequiredViewAsType(source, R.id.audioDuration, "field 'duration'", TextView.class);
    target.leftButton = Utils.findRequiredViewAsType(source, R.id.playlist_cell_left_button, "field 'leftButton'", ImageView.class);
    target.rightButton = Utils.findRequiredViewAsType(source, R.id.playlist_cell_right_button, "field 'rightButton'", ImageView.class);
  }

  @Override
  public void unbind() {
    PlaylistViewHolder target = this.target;
    // Clearing target before the fields makes any later unbind throw rather than repeat the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.duration = null;
    target.leftButton = null;
    target.rightButton = null;
  }
}
