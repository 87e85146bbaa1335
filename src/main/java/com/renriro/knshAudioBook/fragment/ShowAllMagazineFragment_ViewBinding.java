/*
 * Binds the grid of ShowAllMagazineFragment to its view by id, and clears it again on unbind.
 */
package com.renriro.knshAudioBook.fragment;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renriro.knshAudioBook.R;

public class ShowAllMagazineFragment_ViewBinding implements Unbinder {
    private ShowAllMagazineFragment target;

    @UiThread
    public ShowAllMagazineFragment_ViewBinding(ShowAllMagazineFragment target, View source) {
        this.target = target;

        // Throws if the layout has no view with this id or if that view is not a RecyclerView.
        target.contentView = Utils.findRequiredViewAsType(source, R.id.show_all_magazine_content_view, "field 'contentView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ShowAllMagazineFragment target = this.target;
        // A second unbind call throws, because target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.contentView = null;
    }
}
