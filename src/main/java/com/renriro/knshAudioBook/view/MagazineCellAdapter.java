/*
 * Shows AudioBook entries as title-and-cover cells and opens MagazineFragment when one is tapped.
 * The kind passed on comes from fromIssueArea, read at tap time so the value from the latest
 * setMagazineList applies. When that kind is 搜尋, the kind is instead derived from the entry's own
 * type. Entries of type "F" ignore taps. showAllIssueType, fixed at construction, picks one of two
 * cell layouts for every row.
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
import com.renriro.knshAudioBook.datatypes.IssueKind;
import com.renriro.knshAudioBook.fragment.MagazineFragment;
import com.renriro.knshAudioBook.modelv2.AudioBook;
import com.renriro.knshAudioBook.view.ViewHolder.MagazineViewHolder;

import java.util.List;

public class MagazineCellAdapter extends RecyclerView.Adapter<MagazineViewHolder> {

    private List<AudioBook> magazineList;
    private IssueKind fromIssueArea;
    /**
     * The origin handed to MagazineFragment; it stays 音樂清單 unless the three-argument constructor
     * sets it.
     */
    private IssueFromWhere from = IssueFromWhere.音樂清單;
    private boolean showAllIssueType = false;

    public MagazineCellAdapter(IssueKind fromIssueArea){
        this.fromIssueArea = fromIssueArea;
    }

    public MagazineCellAdapter(IssueKind fromIssueArea, IssueFromWhere from, boolean showAllIssueType){
        this.fromIssueArea = fromIssueArea;
        this.from = from;
        this.showAllIssueType = showAllIssueType;
    }

    @NonNull
    @Override
    public MagazineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        MagazineViewHolder vh = new MagazineViewHolder(v);

        vh.itemView.setOnClickListener((view)-> {

            // Looked up by current layout position on each tap, so the cell stays matched to its
            // entry after the list changes.
            AudioBook magazine = magazineList.get(vh.getLayoutPosition());

            if(magazine.getType().equals("F")){
                return;
            }

            //搜尋頁依作品類型進入內容頁
            if(fromIssueArea == IssueKind.搜尋){
                // Entries on the 搜尋 screen each carry their own type, so the kind is mapped from
                // it through IssueKind.valueFrom rather than passing 搜尋 on.
                IssueKind issueKind = IssueKind.valueFrom(magazine.getType());
                ((BaseActivity) view.getContext()).pushFragment( MagazineFragment.newInstance(issueKind, magazine, from) );
                return;
            }

            ((BaseActivity) view.getContext()).pushFragment( MagazineFragment.newInstance(fromIssueArea, magazine, from) );
        });
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull MagazineViewHolder holder, int position) {
        AudioBook magazine = magazineList.get(position);
        holder.title.setText( magazine.getIssueTitle());

        Glide.with( holder.itemView.getContext() )
                .load( magazine.getCover() )
                .into(holder.albumPreview);
    }

    /**
     * Updates the kind together with the list and redraws. Existing holders use the new kind on
     * their next tap, because the listener reads the field.
     */
    public void setMagazineList(List<AudioBook> magazineList, IssueKind fromIssueArea){
        this.fromIssueArea = fromIssueArea;
        this.magazineList = magazineList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return magazineList == null ? 0 : magazineList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One layout serves all rows; there is no per-item choice.
        if(showAllIssueType){
            return R.layout.itemview_magazine_for_all_viewholder;
        }
        return R.layout.itemview_magazine_viewholder;
    }
}
