/*
 * Row holder with a title text and a preview image, both filled by the base constructor's binding
 * from the title and album_preview ids.
 */
package com.renriro.knshAudioBook.view.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.renriro.knshAudioBook.R;

public class Magazine2ViewHolder extends ViewHolder {

    @BindView(R.id.title)
    public TextView title;
    @BindView(R.id.album_preview)
    public ImageView albumPreview;


    public Magazine2ViewHolder(View itemView) {
        super(itemView);
    }

}
