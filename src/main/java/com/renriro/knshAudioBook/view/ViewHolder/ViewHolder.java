/*
 * Base RecyclerView holder for this package; its constructor binds the subclass's annotated view
 * fields to itemView and keeps the Unbinder.
 */
package com.renriro.knshAudioBook.view.ViewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public class ViewHolder extends RecyclerView.ViewHolder {
    Unbinder unbinder;
    public ViewHolder(View itemView) {
        super(itemView);
        // This runs inside super(), so subclass fields must not have initializers, or those would
        // overwrite the bound views.
        unbinder = ButterKnife.bind(this, itemView);
    }
}
