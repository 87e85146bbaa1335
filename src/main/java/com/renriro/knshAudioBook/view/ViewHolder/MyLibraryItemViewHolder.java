/*
 * Row holder for a library entry: its title field is bound to the playlist_name view, not to a
 * view with id title, alongside a preview image.
 */
package com.renriro.knshAudioBook.view.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.renriro.knshAudioBook.R;

public class MyLibraryItemViewHolder extends ViewHolder {

    @BindView(R.id.playlist_name)
    public TextView title;
    @BindView(R.id.album_preview)
    public ImageView albumPreview;

    public MyLibraryItemViewHolder(View itemView) {
        super(itemView);
    }

}
