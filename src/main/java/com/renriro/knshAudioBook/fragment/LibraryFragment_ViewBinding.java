/*
 * Connects a LibraryFragment to its layout. The constructor finds the pager and tab views by id,
 * failing if either is missing or has the wrong type, and resolves the accent color list. unbind
 * clears the two view fields once and throws if called again.
 */
package com.renriro.knshAudioBook.fragment;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renriro.knshAudioBook.R;
import com.google.android.material.tabs.TabLayout;

public class LibraryFragment_ViewBinding implements Unbinder {
  private LibraryFragment target;

  @UiThread
  public LibraryFragment_ViewBinding(LibraryFragment target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.magazine_view_pager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.colors = ContextCompat.getColorStateList(source.getContext(), R.color.colorAccent);
  }

  @Override
  public void unbind() {
    LibraryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabLayout = null;
  }
}
