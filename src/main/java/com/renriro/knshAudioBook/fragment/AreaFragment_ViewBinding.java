/*
 * Wires AreaFragment's views. The constructor looks up the pager, tabs and sort button in the
 * inflated layout, attaches a debounced click that calls sortYear, and loads the accent colors.
 * unbind clears those references and the listener.
 */
package com.renriro.knshAudioBook.fragment;

import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renriro.knshAudioBook.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

public class AreaFragment_ViewBinding implements Unbinder {
  private AreaFragment target;

  private View sortYearClickView;

  public AreaFragment_ViewBinding(final AreaFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, so a layout
    // change fails at bind time.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.magazine_view_pager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    view = Utils.findRequiredView(source, R.id.sort_year, "field 'sortButton' and method 'sortYear'");
    target.sortButton = Utils.castView(view, R.id.sort_year, "field 'sortButton'", MaterialButton.class);
    sortYearClickView = view;
    // The debouncing listener ignores clicks that follow too closely, so a quick double tap does
    // not reverse the order twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sortYear();
      }
    });
    target.colors = ContextCompat.getColorStateList(source.getContext(), R.color.colorAccent);
  }

  @Override
  public void unbind() {
    AreaFragment target = this.target;
    // target is nulled first, so a second unbind throws instead of running again; colors is left
    // as it is.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabLayout = null;
    target.sortButton = null;

    sortYearClickView.setOnClickListener(null);
    sortYearClickView = null;
  }
}
