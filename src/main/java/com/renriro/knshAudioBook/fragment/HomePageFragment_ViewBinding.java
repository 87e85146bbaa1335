/*
 * Fills the home page's view fields from its root view and attaches debounced click listeners that
 * call search or openArea, keeping each clicked view so unbind can detach it. Each lookup fails
 * when the layout lacks the view. unbind clears the fields and listeners, and a second call
 * throws.
 */
package com.renriro.knshAudioBook.fragment;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renriro.knshAudioBook.R;
import com.renriro.knshAudioBook.view.AutoScrollViewPager;

/**
 * Binds the home page's keyword field, banner pager and promotion list, and wires the search
 * button and the four area entries.
 */
public class HomePageFragment_ViewBinding implements Unbinder {
  private HomePageFragment target;

  /**
   * Kept only so unbind can remove the listeners set on them.
   */
  private View searchClick;
  private View areaHappyClick;
  private View areaRankClick;
  private View areaFreeClick;
  private View areaSubscriberClick;

  @UiThread
  public HomePageFragment_ViewBinding(final HomePageFragment target, View source) {
    this.target = target;

    View view;
    target.keyword = Utils.findRequiredViewAsType(source, R.id.home_keyword, "field 'keyword'", EditText.class);
    target.bannerPager = Utils.findRequiredViewAsType(source, R.id.home_banner_pager, "field 'bannerPager'", AutoScrollViewPager.class);
    target.contentView = Utils.findRequiredViewAsType(source, R.id.home_promotion_list, "field 'contentView'", RecyclerView.class);
    // The search button is wired to search, which takes no view argument.
    view = Utils.findRequiredView(source, R.id.home_search, "method 'search'");
    searchClick = view;
    // A debouncing listener, so a quick repeated tap does not run search twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.search();
      }
    });
    // The four area entries share openArea, which dispatches on the clicked view's id.
    view = Utils.findRequiredView(source, R.id.home_area_happy, "method 'openArea'");
    areaHappyClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openArea(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.home_area_rank, "method 'openArea'");
    areaRankClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openArea(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.home_area_free, "method 'openArea'");
    areaFreeClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openArea(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.home_area_subscriber, "method 'openArea'");
    areaSubscriberClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openArea(p0);
      }
    });
  }

  @Override
  public void unbind() {
    HomePageFragment target = this.target;
    // target is the bound flag; a second unbind ends here with the exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.keyword = null;
    target.bannerPager = null;
    target.contentView = null;

    // Removing the listeners stops clicks from reaching a fragment whose fields are already null.
    searchClick.setOnClickListener(null);
    searchClick = null;
    areaHappyClick.setOnClickListener(null);
    areaHappyClick = null;
    areaRankClick.setOnClickListener(null);
    areaRankClick = null;
    areaFreeClick.setOnClickListener(null);
    areaFreeClick = null;
    areaSubscriberClick.setOnClickListener(null);
    areaSubscriberClick = null;
  }
}
