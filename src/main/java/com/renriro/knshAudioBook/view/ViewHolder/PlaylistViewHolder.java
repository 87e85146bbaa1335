/*
 * Row holder for one playlist entry, exposing title and duration texts plus left and right image
 * buttons; the base constructor binds all of them.
 */
package com.renriro.knshAudioBook.view.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.renriro.knshAudioBook.R;

public class PlaylistViewHolder extends ViewHolder {

    @BindView(R.id.audioTitle)
    public TextView title;
    @BindView(R.id.audioDuration)
    public TextView duration;
    @BindView(R.id.playlist_cell_left_button)
    public ImageView leftButton;
    @BindView(R.id.playlist_cell_right_button)
    public ImageView rightButton;


    public PlaylistViewHolder(View itemView) {
        super(itemView);
    }

}
