/*
 * Row holder with a single preview image, filled from album_preview by the base class constructor.
 */
package com.renriro.knshAudioBook.view.ViewHolder;

import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.renriro.knshAudioBook.R;

public class CategoryViewHolder extends ViewHolder {


    @BindView(R.id.album_preview)
    public ImageView albumPreview;


    public CategoryViewHolder(View itemView) {
        super(itemView);
    }

}
