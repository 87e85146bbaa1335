/*
 * Binds a MyLibraryItemViewHolder's fields to the row's views by id and clears them again on
 * unbind.
 */
package com.renriro.knshAudioBook.view.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renriro.knshAudioBook.R;

public class MyLibraryItemViewHolder_ViewBinding implements Unbinder {
  private MyLibraryItemViewHolder target;

  public MyLibraryItemViewHolder_ViewBinding(MyLibraryItemViewHolder target, View source) {
    this.target = target;

    // The title field is looked up under playlist_name, so the layout must contain that id as a
    // TextView or this throws, naming field 'title'.
    target.title = Utils.findRequiredViewAsType(source, R.id.playlist_name, "field 'title'", TextView.class);
    target.albumPreview = Utils.findRequiredViewAsType(source, R.id.album_preview, "field 'albumPreview'", ImageView.class);
  }

  @Override
  public void unbind() {
    MyLibraryItemViewHolder target = this.target;
    // Unbinding twice throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.albumPreview = null;
  }
}
