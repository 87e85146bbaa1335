/*
 * Binds the fragment's RecyclerView from the layout when constructed and clears it on unbind; a
 * second unbind throws.
 */
package com.renriro.knshAudioBook.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renriro.knshAudioBook.R;

public class HappyAreaCategorySelectFragment_ViewBinding implements Unbinder {
  private HappyAreaCategorySelectFragment target;

  public HappyAreaCategorySelectFragment_ViewBinding(HappyAreaCategorySelectFragment target,
      View source) {
    this.target = target;

    // Fails at bind time if the layout lacks this id or the view there is not a RecyclerView.
    target.contentView = Utils.findRequiredViewAsType(source, R.id.show_all_magazine_content_view, "field 'contentView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    HappyAreaCategorySelectFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentView = null;
  }
}
