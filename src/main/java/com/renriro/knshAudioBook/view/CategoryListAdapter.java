/*
 * Displays categories as image tiles. Each bound tile only loads its category's image URL into the
 * preview through Glide. A tap pushes a HappyAreaSubCategoryIssueListFragment for that category,
 * with kind 歡樂聽 and the category's name, ID and sub-categories. The layout resource ID returned by
 * getItemViewType is what onCreateViewHolder inflates.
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
import com.renriro.knshAudioBook.fragment.HappyAreaSubCategoryIssueListFragment;
import com.renriro.knshAudioBook.modelv2.Category;
import com.renriro.knshAudioBook.view.ViewHolder.CategoryViewHolder;

import java.util.List;

public class CategoryListAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

    private IssueFromWhere from = IssueFromWhere.音樂清單;
    List<Category> categoryList = null;

    public CategoryListAdapter(IssueFromWhere from) {
        this.from = from;
    }

    /**
     * Only replaces the reference and makes no notify call, so tiles already on screen keep their
     * old binding until the RecyclerView rebinds them.
     */
    public void setCategoryList(List<Category> categoryList) {
        this.categoryList = categoryList;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        CategoryViewHolder vh = new CategoryViewHolder(v);
        vh.itemView.setOnClickListener((v1)-> {
            // The position is read on each tap, so the tile stays matched to its category after
            // the list changes.
            Category category = categoryList.get(vh.getLayoutPosition());
            ((BaseActivity) v1.getContext()).pushFragment(
                    HappyAreaSubCategoryIssueListFragment.newInstance(IssueKind.歡樂聽,
                            category.getCategoryName(),
                            category.getCategoryId(),
                            category.getSubCategory())
            );
        });
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        Category category = categoryList.get(position);
        Glide.with( holder.itemView.getContext() )
                .load( category.getImageUrl() )
                .into(holder.albumPreview);

    }

    @Override
    public int getItemCount() {
        // A null list, which is the state before setCategoryList, counts as zero tiles.
        return categoryList == null? 0 : categoryList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.itemview_category_viewholder;
    }
}
