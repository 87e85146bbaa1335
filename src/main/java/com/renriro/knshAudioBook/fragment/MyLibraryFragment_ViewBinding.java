/*
 * ButterKnife binding for MyLibraryFragment. The constructor looks up the RecyclerView by id and
 * assigns it to contentView, failing through Utils if it is missing or of the wrong type. unbind
 * clears the field and the target, and a second unbind throws IllegalStateException.
 */
package com.renriro.knshAudioBook.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renriro.knshAudioBook.R;

public class MyLibraryFragment_ViewBinding implements Unbinder {
  private MyLibraryFragment target;

  public MyLibraryFragment_ViewBinding(MyLibraryFragment target, View source) {
    this.target = target;

    target.contentView = Utils.findRequiredViewAsType(source, R.id.show_my_library_content_view, "field 'contentView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MyLibraryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentView = null;
  }
}
