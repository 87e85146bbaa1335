/*
 * Fills a MagazineViewHolder's title and albumPreview from the row view by id, and nulls them on
 * unbind.
 */
package com.renriro.knshAudioBook.view.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renriro.knshAudioBook.R;

public class MagazineViewHolder_ViewBinding implements Unbinder {
  private MagazineViewHolder target;

  public MagazineViewHolder_ViewBinding(MagazineViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the field in the message, if its id is missing from the layout or
    // the view has another type.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.albumPreview = Utils.findRequiredViewAsType(source, R.id.album_preview, "field 'albumPreview'", ImageView.class);
  }

  @Override
  public void unbind() {
    MagazineViewHolder target = this.target;
    // target is cleared before the fields, so a repeated unbind fails here instead of touching the
    // holder again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.albumPreview = null;
  }
}
