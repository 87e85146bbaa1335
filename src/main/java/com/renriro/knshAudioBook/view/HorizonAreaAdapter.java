/*
 * Lists the sub-categories of one category, each row an AreaViewHolder showing a sub-category's
 * name and issue list. Nothing is shown until setIssueList supplies the list, the kind and the
 * category ID together and redraws. A row's check-all button opens ShowAllMagazineFragment with
 * the kind, the sub-category's name and ID, the stored category ID and that sub-category's issues.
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
import com.renriro.knshAudioBook.fragment.ShowAllMagazineFragment;
import com.renriro.knshAudioBook.modelv2.IssueInSubCategory;
import com.renriro.knshAudioBook.view.ViewHolder.AreaViewHolder;

import java.util.List;

public class HorizonAreaAdapter extends RecyclerView.Adapter<AreaViewHolder> {

    List<IssueInSubCategory> issueListWithSubCategory;
    IssueKind fromIssueKind ;
    String categoryId;

    /**
     * The category ID is shared by every row, while each row's sub-category ID comes from its own
     * entry.
     */
    public void setIssueList(IssueKind fromIssueKind, String categoryId, List<IssueInSubCategory> issueList){
        this.issueListWithSubCategory = issueList;
        this.fromIssueKind = fromIssueKind;
        this.categoryId = categoryId;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AreaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // Holders are created with the kind current at that moment, and each bind passes the
        // current kind again through setFromIssueArea.
        AreaViewHolder vh = new AreaViewHolder(v, fromIssueKind);
        vh.checkAll.setOnClickListener(v1 -> {
            IssueInSubCategory category = issueListWithSubCategory.get(vh.getLayoutPosition());
            ((BaseActivity) v1.getContext()).pushFragment( ShowAllMagazineFragment.newInstance(fromIssueKind, category.getSubCategoryName(), categoryId, category.getSubCategoryId(), category.getIssueList()) );
        });
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull AreaViewHolder holder, int position) {

        if(issueListWithSubCategory.size() == 0){
            holder.itemView.setVisibility(View.GONE);
            return;
        }

        IssueInSubCategory category = issueListWithSubCategory.get(position);

        // Reset here because a recycled holder may have been hidden.
        holder.itemView.setVisibility(View.VISIBLE);

        holder.title.setText( category.getSubCategoryName());
        holder.setType("");
        holder.setFromIssueArea(fromIssueKind);
        holder.setMagazineList(category.getIssueList());

    }

    @Override
    public int getItemCount() {
        return issueListWithSubCategory == null? 0 : issueListWithSubCategory.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.itemview_area_viewholder;
    }
}
