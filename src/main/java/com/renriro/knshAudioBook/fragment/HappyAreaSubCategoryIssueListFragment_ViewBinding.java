/*
 * Looks up the issue RecyclerView and the TabLayout in the fragment's root view and stores them in
 * the fragment's fields, failing if the layout lacks either one; unbind nulls both fields and may
 * run only once.
 */
package com.renriro.knshAudioBook.fragment;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renriro.knshAudioBook.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Binds the issue grid and the sub-category tabs, and clears both on unbind.
 */
public class HappyAreaSubCategoryIssueListFragment_ViewBinding implements Unbinder {
  private HappyAreaSubCategoryIssueListFragment target;

  @UiThread
  public HappyAreaSubCategoryIssueListFragment_ViewBinding(HappyAreaSubCategoryIssueListFragment target,
      View source) {
    this.target = target;

    target.contentView = Utils.findRequiredViewAsType(source, R.id.magazine_view_pager, "field 'contentView'", RecyclerView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    HappyAreaSubCategoryIssueListFragment target = this.target;
    // target doubles as the bound flag and is cleared before the fields, so a second unbind throws
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentView = null;
    target.tabLayout = null;
  }
}
