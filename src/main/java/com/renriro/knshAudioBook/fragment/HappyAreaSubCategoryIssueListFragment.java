/*
 * Shows one category's issues in a three-column grid, with one tab per subcategory. newInstance
 * stores the kind, category and subcategory list in the arguments. onCreateView restores them,
 * builds the tabs and listens for selection, and onActivityCreated loads the first subcategory.
 * fetchData serves a subcategory from cacheData when it can; otherwise it requests it, caches the
 * reply and shows it only if its tab is still selected, so a slow reply for a tab the user has
 * left does not overwrite the grid.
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
import com.renriro.knshAudioBook.modelv2.SubCategory;
import com.renriro.knshAudioBook.modelv2.SubCategoryIssueList;
import com.renriro.knshAudioBook.utils.LogHelper;
import com.renriro.knshAudioBook.view.MagazineCellAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HappyAreaSubCategoryIssueListFragment extends BaseFragment {


    @BindView(R.id.magazine_view_pager)
    RecyclerView contentView;

    @BindView(R.id.tab_layout)
    TabLayout tabLayout;

    IssueKind issueKind;
    String categoryId;

    MagazineCellAdapter adapter;
    String categoryName;
    List<SubCategory> subCategoryList;

    /**
     * Replies keyed by subcategory id, kept for the fragment's whole life; an entry for an empty
     * id is stored but never read, because fetchData skips the cache for empty ids.
     */
    HashMap<String,SubCategoryIssueList> cacheData = new HashMap<>();
    /**
     * The values are kept in the arguments too, so a recreated fragment reads them back; both
     * onCreateView and onActivityCreated iterate the subcategory list.
     */
    public static HappyAreaSubCategoryIssueListFragment newInstance(IssueKind issueKind,
                                                                    String categoryName,
                                                                    String categoryId,
                                                                    List<SubCategory> subCategoryList) {
        Bundle args = new Bundle();
        args.putString("type", "A");
        args.putString("issueKind",issueKind.value());
        args.putString("categoryId",categoryId==null?"":categoryId);
        args.putString("categoryName",categoryName);
        // Copied into an ArrayList, which is Serializable, so putSerializable accepts it whatever
        // List type the caller passed; the SubCategory items must be serializable too.
        args.putSerializable("subCategoryList",new ArrayList<>(subCategoryList));
        HappyAreaSubCategoryIssueListFragment fragment = new HappyAreaSubCategoryIssueListFragment();
        fragment.setIssueKind(issueKind);
        fragment.setCategoryId(categoryId);
        fragment.setSubCategoryList(subCategoryList);
        fragment.setCategoryName(categoryName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_area_with_tab, container, false);
        unbinder = ButterKnife.bind(this, view);
        issueKind = IssueKind.valueFrom(getArguments().getString("issueKind"));
        categoryId = getArguments().getString("categoryId");
        categoryName = getArguments().getString("categoryName");
        // Unchecked cast back from the Serializable that newInstance stored.
        subCategoryList = (List<SubCategory>) getArguments().getSerializable("subCategoryList");

        setTitle(categoryName);

        adapter = new MagazineCellAdapter(issueKind, IssueFromWhere.音樂清單,true);
        contentView.setAdapter(adapter);
        contentView.setLayoutManager(new GridLayoutManager(getContext(),3));

        // Tabs are added only to an empty TabLayout, so they are never added twice.
        if(tabLayout.getTabCount()==0) {
            for (SubCategory subCategory : subCategoryList) {
                // Each tab's tag holds the subcategory id; fetchData and the selection check in
                // its callback read it back as text.
                tabLayout.addTab(tabLayout.newTab().setText(subCategory.getSubCategoryName()).setTag(subCategory.getSubCategoryId()));
            }
        }

        // Adding tabs to an empty layout selects the first one before this listener exists, so
        // that first selection fires nothing and onActivityCreated loads it instead.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                LogHelper.log("wei","select tag : " + tab.getTag());
                // Appending "" turns the tag into text, so a null tag becomes the string "null".
                fetchData(categoryId,tab.getTag()+"");
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An empty subcategory list leaves the grid empty and sends no request.
        if(subCategoryList.size() > 0)
            fetchData(categoryId,subCategoryList.get(0).getSubCategoryId());

    }

    public void fetchData(final String categoryId, final String subCategoryId){
        // Empty ids always go to the network; for example, selecting tab "12" a second time reuses
        // the cached reply and sends no request.
        if(subCategoryId.length() > 0 && cacheData.get(subCategoryId) != null){
            setContent(cacheData.get(subCategoryId), categoryId, subCategoryId);
            return;
        }
        // The final subCategoryId is captured so the callback can match the reply to its tab.
        ApiRequest.getInstance(getContext()).getIssueListWithCategoryAndSubCategory(issueKind.value(), categoryId, subCategoryId,0, new ApiCallback() {
            @Override
            public void getIssueListWithSubCategory(SubCategoryIssueList subCategoryIssueList) {
                super.getIssueListWithSubCategory(subCategoryIssueList);
                // The latest response replaces any cached one, and nothing is ever evicted. It is
                // shown only while its tab is still the selected one.
                cacheData.put(subCategoryId,subCategoryIssueList);
                // Compares with the selected tab's tag as text; for example, a reply for "12" that
                // arrives after the user moved to "13" is cached but not shown.
                if (subCategoryId.equals(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getTag() + ""))
                    setContent(subCategoryIssueList, categoryId, subCategoryId);
            }
        },new FailureHandler(getContext()));
    }
    /**
     * Both cached and fresh lists come through here, so both paths update the view the same way.
     */
    private void setContent(SubCategoryIssueList subCategoryIssueList, String categoryId, String subCategoryId){
        // The grid and tab tag follow the selected tab's list.
        tabLayout.setTag(subCategoryId);
        adapter.setMagazineList(subCategoryIssueList.getIssueList(),issueKind);
        adapter.notifyDataSetChanged();
    }

    public void setIssueKind(IssueKind issueKind){
        this.issueKind = issueKind;
    }
    public void setCategoryId(String categoryId){
        this.categoryId = categoryId;
    }
    public void setSubCategoryList(List<SubCategory> subCategoryList){
        this.subCategoryList = subCategoryList;
    }
    public void setCategoryName(String categoryName){
        this.categoryName = categoryName;
    }
}
