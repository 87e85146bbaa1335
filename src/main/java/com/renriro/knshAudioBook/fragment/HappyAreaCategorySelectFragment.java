/*
 * Shows the category list for one issue kind as a two-column grid titled 歡樂聽. newInstance stores
 * the kind in the arguments. onCreateView binds the RecyclerView, restores the kind and attaches
 * an empty CategoryListAdapter. onActivityCreated then fetches the categories for the kind's key
 * and hands them to the adapter.
 */
package com.renriro.knshAudioBook.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renriro.knshAudioBook.R;
import com.renriro.knshAudioBook.datatypes.IssueFromWhere;
import com.renriro.knshAudioBook.datatypes.IssueKind;
import com.renriro.knshAudioBook.internet.ApiCallback;
import com.renriro.knshAudioBook.internet.ApiRequest;
import com.renriro.knshAudioBook.internet.FailureHandler;
import com.renriro.knshAudioBook.modelv2.Category;
import com.renriro.knshAudioBook.view.CategoryListAdapter;

import java.util.List;

public class HappyAreaCategorySelectFragment extends BaseFragment {


    @BindView(R.id.show_all_magazine_content_view)
    RecyclerView contentView;

    IssueKind issueKind;
    String categoryId;
    String subCategoryId;

    CategoryListAdapter adapter;

    /**
     * issueKind is kept in the arguments too, so a recreated fragment reads it back.
     */
    public static HappyAreaCategorySelectFragment newInstance(IssueKind issueKind) {
        Bundle args = new Bundle();
        args.putString("type", "A");
        args.putString("issueKind",issueKind.value());
        HappyAreaCategorySelectFragment fragment = new HappyAreaCategorySelectFragment();
        fragment.setIssueKind(issueKind);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_all_magazine, container, false);
        unbinder = ButterKnife.bind(this, view);
        issueKind = IssueKind.valueFrom(getArguments().getString("issueKind"));

        // The adapter always gets 音樂清單 as its source, whatever issueKind is.
        adapter = new CategoryListAdapter(IssueFromWhere.音樂清單);
        contentView.setAdapter(adapter);
        // Two columns, so six categories fill three rows.
        contentView.setLayoutManager(new GridLayoutManager(getContext(),2));

        setTitle("歡樂聽");

        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // issueKind is set by onCreateView, which runs before onActivityCreated, so it is
        // available here.
        ApiRequest.getInstance(getContext()).getCategoryList(issueKind.value(), new ApiCallback() {
            @Override
            public void getCategoryList(List<Category> categoryList) {
                super.getCategoryList(categoryList);
                // The new list replaces any previous one, and notifyDataSetChanged redraws every
                // cell.
                adapter.setCategoryList(categoryList);
                adapter.notifyDataSetChanged();
            }
        },new FailureHandler(getContext()));

    }

    public void setIssueKind(IssueKind issueKind){
        this.issueKind = issueKind;
    }
    public void setCategoryId(String categoryId){
        this.categoryId = categoryId;
    }
    public void setSubCategoryId(String subCategoryId){
        this.subCategoryId = subCategoryId;
    }
}
