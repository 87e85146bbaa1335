/*
 * Shows the issues of one IssueKind as a vertical list, with a row of category tabs above it. Each
 * category's IssueList is fetched from ApiRequest the first time it is needed and kept in
 * cacheData by category id. newInstance stores the kind and the starting category in the
 * arguments, and onCreateView reads them back and wires the tab listener. onActivityCreated calls
 * fetchData with the starting id, and each tab selection calls fetchData with that tab's tag.
 * fetchData answers from the cache or the network and passes the result to setContent, which
 * builds the tabs once and refreshes the adapter; the 搜尋 kind makes no request, shows the list
 * given to newInstance and hides the tabs.
 */
package com.renriro.knshAudioBook.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.renriro.knshAudioBook.R;
import com.renriro.knshAudioBook.datatypes.IssueKind;
import com.renriro.knshAudioBook.internet.ApiCallback;
import com.renriro.knshAudioBook.internet.ApiRequest;
import com.renriro.knshAudioBook.internet.FailureHandler;
import com.renriro.knshAudioBook.modelv2.Category;
import com.renriro.knshAudioBook.modelv2.IssueList;
import com.renriro.knshAudioBook.utils.LogHelper;
import com.renriro.knshAudioBook.view.HorizonAreaAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;

public class HorizonAreaFragment extends BaseFragment {

    @BindView(R.id.magazine_view_pager) RecyclerView contentView;
    @BindView(R.id.tab_layout) TabLayout tabLayout;
    @BindColor(R.color.colorAccent) ColorStateList colors;

    HorizonAreaAdapter areaAdapter;

    IssueKind issueKind;
    String defaultCategoryId;
    /**
     * Keyed by category id. The 搜尋 result is kept under IssueKind.搜尋.value(), and a fetch with an
     * empty id is stored under both "" and the first category's id.
     */
    HashMap<String, IssueList> cacheData = new HashMap<>();
    private boolean isDescending = true;
    public HorizonAreaFragment() {
    }

    public static HorizonAreaFragment newInstance(IssueKind issueKind) {
        return newInstance(issueKind, null, null);
    }

    public static HorizonAreaFragment newInstance(IssueKind issueKind, IssueList result) {
        return newInstance(issueKind, null, result);
    }

    public static HorizonAreaFragment newInstance(IssueKind issueKind, String categoryId) {
        return newInstance(issueKind, categoryId, null);
    }

    /**
     * issueKind must be non-null, since its value is read right away. A null categoryId is stored
     * as "" in the arguments; onCreateView reads the kind and the id back from them, so a fragment
     * recreated by the system has both.
     */
    public static HorizonAreaFragment newInstance(IssueKind issueKind, String categoryId, IssueList result) {
        Bundle bundle = new Bundle();
        bundle.putString("type", "A");
        bundle.putString("issueKind", issueKind.value());
        bundle.putString("defaultCategoryId", categoryId == null ? "" : categoryId);
        HorizonAreaFragment fragment = new HorizonAreaFragment();
        fragment.setDefaultCategoryId(categoryId);
        fragment.setIssueKind(issueKind);
        fragment.setArguments(bundle);
        // Only the 搜尋 kind keeps the passed result, and it goes into this instance's cacheData
        // rather than the bundle; the other overloads pass null here.
        if(issueKind == IssueKind.搜尋) {
            fragment.cacheData.put(IssueKind.搜尋.value(), result);
        }
        return fragment;
    }

    public void setDefaultCategoryId(String defaultCategoryId) {
        this.defaultCategoryId = defaultCategoryId;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_area_with_tab, container, false);
        ButterKnife.bind(view);
        unbinder = ButterKnife.bind(this, view);
        // Values come from the bundle here, overwriting what the setters stored. A null id was
        // saved as "", so it comes back as "", which fetchData treats as no category.
        issueKind = IssueKind.valueFrom(getArguments().getString("issueKind"));
        defaultCategoryId = getArguments().getString("defaultCategoryId");
        areaAdapter = new HorizonAreaAdapter();
        contentView.setAdapter(areaAdapter);
        contentView.setLayoutManager(new LinearLayoutManager(getContext()));

        // setContent's explicit select of tab 0 fires onTabSelected, so fetchData runs again with
        // that tab's category id. That second call is served from cacheData, because the first
        // fetch also stored the list under the first category's id.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                LogHelper.log("wei", "select tag : " + tab.getTag());
                fetchData("" + tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // INVISIBLE keeps the space of the tab row in the layout, unlike GONE.
        if(issueKind == IssueKind.搜尋) {
            tabLayout.setVisibility(View.INVISIBLE);
        }

        setTitle(issueKind.name());

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views, the adapter and issueKind are ready before the
        // first fetch.
        fetchData(defaultCategoryId);
    }

    public void fetchData(String categoryId) {
        if(issueKind == IssueKind.搜尋) {
            setContent(cacheData.get(IssueKind.搜尋.value()), IssueKind.搜尋.value());
            return;
        }

        // A null id is handled like "": the request goes out without a category and the first
        // returned category becomes the shown one.
        String toSetCategoryId = categoryId != null ? categoryId : "";

        // An empty id never uses the cache, so each call with "" sends a request. Once a
        // category's response is stored, later selections of that id reuse it with no new request.
        if(toSetCategoryId.length() > 0 && cacheData.get(toSetCategoryId) != null) {
            setContent(cacheData.get(toSetCategoryId), toSetCategoryId);
            return;
        }

        // Asks for up to 10 issues in each sub-category, for every sub-category (not only the first).
        ApiRequest.getInstance(getContext()).getIssueListWithCategory(issueKind.value(), toSetCategoryId, "", 10, 0,  new ApiCallback() {
            @Override
            public void getIssueList(IssueList issueList) {
                super.getIssueList(issueList);
                cacheData.put(toSetCategoryId, issueList);

                // Example: with id "" and categories [A, B], the list is stored under "" and "A".
                // When tab A is then selected, fetchData finds "A" already cached.
                if (toSetCategoryId.isEmpty()) {
                    Category dflCategory = issueList.getCategory().get(0);
                    cacheData.put(dflCategory.getCategoryId(), issueList);
                }

                setContent(issueList, toSetCategoryId);
            }
        }, new FailureHandler(getContext()));
    }

    private void setContent(IssueList issueList, String toSetCategoryId) {

        //set tab layout
        if (tabLayout.getTabCount() == 0) {
            for (Category category : issueList.getCategory()) {
                boolean isSelected = category.getCategoryId().equals(toSetCategoryId);
                tabLayout.addTab(tabLayout.newTab().setText(category.getCategoryName()).setTag(category.getCategoryId()), isSelected);
            }
            // With an empty id no tab matched, so the first tab is selected here, which loads that
            // category through the listener.
            if(toSetCategoryId.isEmpty()) {
                tabLayout.getTabAt(0).select();
            }
        }

        areaAdapter.setIssueList(issueKind, toSetCategoryId, issueList.getIssueInSubCategory());
        areaAdapter.notifyDataSetChanged();
    }

    public void setIssueKind(IssueKind issueKind) {
        this.issueKind = issueKind;
    }
}
