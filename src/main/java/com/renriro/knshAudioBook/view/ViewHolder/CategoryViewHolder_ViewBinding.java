/*
 * Looks up the album_preview ImageView of a CategoryViewHolder's row and stores it in
 * albumPreview; unbind reverses this.
 */
package com.renriro.knshAudioBook.view.ViewHolder;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renriro.knshAudioBook.R;

public class CategoryViewHolder_ViewBinding implements Unbinder {
  private CategoryViewHolder target;

  public CategoryViewHolder_ViewBinding(CategoryViewHolder target, View source) {
    this.target = target;

    // Throws if the row layout lacks this id or the view is not an ImageView.
    target.albumPreview = Utils.findRequiredViewAsType(source, R.id.album_preview, "field 'albumPreview'", ImageView.class);
  }

  @Override
  public void unbind() {
    CategoryViewHolder target = this.target;
    // Calling unbind a second time throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.albumPreview = null;
  }
}
