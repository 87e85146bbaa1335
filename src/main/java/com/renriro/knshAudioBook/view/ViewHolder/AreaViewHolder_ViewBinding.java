/*
 * Looks up each view of an AreaViewHolder by id in the constructor and stores it in the holder's
 * public fields; unbind nulls those fields and drops the target.
 */
package com.renriro.knshAudioBook.view.ViewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renriro.knshAudioBook.R;

public class AreaViewHolder_ViewBinding implements Unbinder {
  private AreaViewHolder target;

  public AreaViewHolder_ViewBinding(AreaViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if its id is missing from the row layout or the
    // view has another type.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.checkAll = Utils.findRequiredViewAsType(source, R.id.checkAll, "field 'checkAll'", TextView.class);
    target.magazineRecyclerView = Utils.findRequiredViewAsType(source, R.id.magazineRecyclerView, "field 'magazineRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AreaViewHolder target = this.target;
    // A second unbind call throws here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.checkAll = null;
    target.magazineRecyclerView = null;
  }
}
