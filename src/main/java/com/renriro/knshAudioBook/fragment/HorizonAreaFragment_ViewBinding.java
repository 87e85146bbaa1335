/*
 * Connects a HorizonAreaFragment to its inflated layout. The constructor looks up the list and tab
 * views by id, failing if either is missing or has the wrong type, and resolves the accent color
 * list. unbind clears the two view fields and can run only once.
 */
package com.renriro.knshAudioBook.fragment;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renriro.knshAudioBook.R;
import com.google.android.material.tabs.TabLayout;

public class HorizonAreaFragment_ViewBinding implements Unbinder {
  private HorizonAreaFragment target;

  @UiThread
  public HorizonAreaFragment_ViewBinding(HorizonAreaFragment target, View source) {
    this.target = target;

    target.contentView = Utils.findRequiredViewAsType(source, R.id.magazine_view_pager, "field 'contentView'", RecyclerView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.colors = ContextCompat.getColorStateList(source.getContext(), R.color.colorAccent);
  }

  @Override
  public void unbind() {
    HorizonAreaFragment target = this.target;
    // A second unbind throws instead of doing nothing. colors is left set because it holds no
    // view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentView = null;
    target.tabLayout = null;
  }
}
