/*
 * Shows AudioBook entries as title-and-cover rows and picks one of two layouts by entry type.
 * Entries of type "F" get the video2 layout and ignore taps. Every other type gets the magazine2
 * layout, and a tap opens MagazineFragment with a null kind, the entry and the stored origin. The
 * layout resource ID from getItemViewType is what onCreateViewHolder inflates.
 */
package com.renriro.knshAudioBook.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renriro.knshAudioBook.R;
import com.renriro.knshAudioBook.activity.BaseActivity;
import com.renriro.knshAudioBook.datatypes.IssueFromWhere;
import com.renriro.knshAudioBook.fragment.MagazineFragment;
import com.renriro.knshAudioBook.modelv2.AudioBook;
import com.renriro.knshAudioBook.view.ViewHolder.Magazine2ViewHolder;

import java.util.List;

public class Magazine2Adapter extends RecyclerView.Adapter<Magazine2ViewHolder> {

    private List<AudioBook> magazineList;
    private IssueFromWhere from = IssueFromWhere.音樂清單;

    public Magazine2Adapter( IssueFromWhere from){
        this.from = from;
    }

    public Magazine2Adapter(List<AudioBook> magazineList, IssueFromWhere from) {
        this.magazineList = magazineList;
        this.from = from;
    }

    /**
     * Only swaps the list; no notify call is made here.
     */
    public void setMagazineList(List<AudioBook> magazineList){
        this.magazineList = magazineList;
    }

    @NonNull
    @Override
    public Magazine2ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        Magazine2ViewHolder vh = new Magazine2ViewHolder(v);
        vh.itemView.setOnClickListener((v1)-> {

            AudioBook magazine = magazineList.get(vh.getLayoutPosition());
            // getType must not return null, since equals is called on it here, in bind and in
            // getItemViewType.
            if(magazine.getType().equals("F")){
                return;
            }
            ((BaseActivity) v1.getContext()).pushFragment(MagazineFragment.newInstance(null, magazine, from));

        });
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull Magazine2ViewHolder holder, int position) {
        AudioBook magazine = magazineList.get(position);
        holder.title.setText(magazine.getIssueTitle());
        magazine.getType().equals("F");
        Glide.with( holder.itemView.getContext() )
                .load( magazine.getCover() )
                .into(holder.albumPreview);
    }

    @Override
    public int getItemCount() {
        return magazineList == null ? 0 : magazineList.size() ;
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView only asks for positions below getItemCount, so the list is non-null
        // whenever this runs.
        if(magazineList.get(position).getType().equals("F")){
            return R.layout.itemview_video2_viewholder;
        }
        return R.layout.itemview_magazine2_viewholder;
    }
}
