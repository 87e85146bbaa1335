/*
 * Binds a MagazineFragment to its layout. The constructor looks up twelve views by id and type
 * into the fragment's fields. It attaches debounced click listeners that call purchaseThisIssue
 * from the buy button and playAll from the play-all view. unbind runs once, clearing every view
 * field and removing both listeners; a second call throws IllegalStateException.
 */
package com.renriro.knshAudioBook.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renriro.knshAudioBook.R;
import com.renriro.knshAudioBook.view.ExpandTextView;
import com.google.android.material.button.MaterialButton;

public class MagazineFragment_ViewBinding implements Unbinder {
  private MagazineFragment target;

  /**
   * Held only so unbind can remove the buy listener.
   */
  private View buyClickView;

  private View playAllClickView;

  @UiThread
  public MagazineFragment_ViewBinding(final MagazineFragment target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subTitle = Utils.findRequiredViewAsType(source, R.id.sub_title, "field 'subTitle'", TextView.class);
    target.publishTime = Utils.findRequiredViewAsType(source, R.id.publish_time, "field 'publishTime'", TextView.class);
    target.duration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'duration'", TextView.class);
    target.albumPreview = Utils.findRequiredViewAsType(source, R.id.album_preview, "field 'albumPreview'", ImageView.class);
    // The buy view is both a field and a click target. It is found once as a plain View, cast to
    // MaterialButton for the field, and kept in buyClickView for unbind.
    view = Utils.findRequiredView(source, R.id.buy, "field 'buyButton' and method 'purchaseThisIssue'");
    target.buyButton = Utils.castView(view, R.id.buy, "field 'buyButton'", MaterialButton.class);
    buyClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.purchaseThisIssue();
      }
    });
    target.leftButton = Utils.findRequiredViewAsType(source, R.id.left_button, "field 'leftButton'", MaterialButton.class);
    target.rightButton = Utils.findRequiredViewAsType(source, R.id.right_button, "field 'rightButton'", MaterialButton.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", ExpandTextView.class);
    target.playlistRecyclerView = Utils.findRequiredViewAsType(source, R.id.playlist, "field 'playlistRecyclerView'", RecyclerView.class);
    target.buttonLayout = Utils.findRequiredViewAsType(source, R.id.button_layout, "field 'buttonLayout'", LinearLayout.class);
    // Each required lookup throws if the id is missing, so every id here must exist in the layout
    // the fragment inflates.
    target.buttonLayoutDivider = Utils.findRequiredView(source, R.id.button_layout_divider, "field 'buttonLayoutDivider'");
    // play_all has a click handler but no field, so only playAllClickView keeps a reference to it.
    view = Utils.findRequiredView(source, R.id.play_all, "method 'playAll'");
    playAllClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playAll();
      }
    });
  }

  @Override
  public void unbind() {
    MagazineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call hit the check above and throw.
    this.target = null;

    target.title = null;
    target.subTitle = null;
    target.publishTime = null;
    target.duration = null;
    target.albumPreview = null;
    target.buyButton = null;
    target.leftButton = null;
    target.rightButton = null;
    target.description = null;
    target.playlistRecyclerView = null;
    target.buttonLayout = null;
    target.buttonLayoutDivider = null;

    // The listeners are removed through the views held here, because the fragment holds no field
    // for play_all.
    buyClickView.setOnClickListener(null);
    buyClickView = null;
    playAllClickView.setOnClickListener(null);
    playAllClickView = null;
  }
}
