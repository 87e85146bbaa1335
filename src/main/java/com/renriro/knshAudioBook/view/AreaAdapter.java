/*
 * Shows one row per IssueInCategory, each row an AreaViewHolder filled with the issues of that
 * category's first IssueInSubCategory. setAreaList replaces the list and the kind together and
 * redraws. getItemViewType returns the layout resource ID that onCreateViewHolder inflates. A
 * row's check-all button opens a HorizonAreaFragment for the category's referenced category ID,
 * with 首頁 turned into 暢銷排行 on the way.
 */
package com.renriro.knshAudioBook.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renriro.knshAudioBook.R;
import com.renriro.knshAudioBook.activity.BaseActivity;
import com.renriro.knshAudioBook.datatypes.IssueKind;
import com.renriro.knshAudioBook.fragment.HorizonAreaFragment;
import com.renriro.knshAudioBook.modelv2.IssueInCategory;
import com.renriro.knshAudioBook.modelv2.IssueInSubCategory;
import com.renriro.knshAudioBook.view.ViewHolder.AreaViewHolder;

import java.util.List;

public class AreaAdapter extends RecyclerView.Adapter<AreaViewHolder> {

    private IssueKind fromIssueArea;
    List<IssueInCategory> areaList;

    public AreaAdapter(IssueKind fromIssueArea) {
        this.fromIssueArea = fromIssueArea;
    }

    public void setAreaList(IssueKind fromIssueArea, List<IssueInCategory> areaList){
        this.fromIssueArea = fromIssueArea;
        this.areaList = areaList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AreaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // The holder gets the kind current at creation, while the click handler below reads the
        // field at click time, so a later setAreaList is picked up by the click.
        AreaViewHolder vh = new AreaViewHolder(v, fromIssueArea);
        vh.checkAll.setOnClickListener(v1 -> {
            // The position is looked up on each click, so the row still maps to the right areaList
            // entry after items shift.
            IssueInCategory category = areaList.get(vh.getLayoutPosition());
            IssueKind kind = fromIssueArea;
            if(kind == IssueKind.首頁){
                kind = IssueKind.暢銷排行;
            }
            ((BaseActivity) v1.getContext()).pushFragment( HorizonAreaFragment.newInstance(kind, category.getRefToCategoryId()) );
        });
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull AreaViewHolder holder, int position) {
        IssueInCategory category = areaList.get(position);
        // A category with no sub-categories is hidden rather than removed, so adapter positions
        // keep matching areaList.
        if(category.getIssueInSubCategory().size() == 0) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        // Holders are recycled, so one hidden for an empty category is made visible again below.
        // Only the first sub-category's issues appear in the row.
        IssueInSubCategory subCategory = category.getIssueInSubCategory().get(0);

        /*
            1.若類別清單是空，也要隱藏 holder
         */
        holder.itemView.setVisibility(View.VISIBLE);

        holder.title.setText( category.getCategoryName() );
        holder.setType("");
        // The holder's kind is always 首頁 here, whatever fromIssueArea holds.
        holder.setFromIssueArea(IssueKind.首頁);
        holder.setMagazineList(subCategory.getIssueList());

    }

    @Override
    public int getItemCount() {
        return areaList == null? 0 : areaList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.itemview_area_viewholder;
    }
}
