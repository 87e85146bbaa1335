/*
 * Shows one issue kind's magazine pages in a ViewPager with month tabs, and lets the user flip
 * their order. newInstance packs the kind into the arguments. onCreateView binds views, restores
 * the kind, creates an empty adapter and sets the toolbar title to the kind's name.
 * onActivityCreated then requests the list and attaches the tabs once titles arrive. sortYear
 * reverses the adapter's pages and titles together and swaps the sort icon.
 */
package com.renriro.knshAudioBook.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renriro.knshAudioBook.R;
import com.renriro.knshAudioBook.datatypes.IssueKind;
import com.renriro.knshAudioBook.internet.ApiCallback;
import com.renriro.knshAudioBook.internet.ApiRequest;
import com.renriro.knshAudioBook.internet.FailureHandler;
import com.renriro.knshAudioBook.model.Magazine;
import com.renriro.knshAudioBook.modelv2.AudioBook;
import com.renriro.knshAudioBook.view.MagazinePagerAdapter;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

import java.util.Collections;
import java.util.List;

public class AreaFragment extends BaseFragment {

    @BindView(R.id.magazine_view_pager)
    ViewPager viewPager;

    @BindView(R.id.tab_layout)
    TabLayout tabLayout;

    @BindView(R.id.sort_year)
    MaterialButton sortButton;

    @BindColor(R.color.colorAccent)
    ColorStateList colors;

    MagazinePagerAdapter adapter;
    /**
     * Tracks the current order; it starts true and flips on each sortYear call that reverses more
     * than one page.
     */
    private boolean isDescending = true;

    IssueKind issueKind;
    String defaultCategoryId;

    /**
     * Delegates with no default category id.
     */
    public static AreaFragment newInstance(IssueKind issueKind){
        return newInstance(issueKind,null);
    }

    /**
     * issueKind is set on the field as well as in the arguments, and onCreateView reads it back
     * from the arguments, so a fragment recreated by the system has it too. A null
     * defaultCategoryId is stored as "".
     */
    public static AreaFragment newInstance(IssueKind issueKind,String defaultCategoryId) {
        Bundle args = new Bundle();
        args.putString("type", "A");
        args.putString("issueKind",issueKind.value());
        args.putString("defaultCategoryId",defaultCategoryId==null?"":defaultCategoryId);
        AreaFragment fragment = new AreaFragment();
        fragment.setIssueKind(issueKind);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_area, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The kind must come from newInstance's arguments, because issueKind.name() below needs a
        // non-null result.
        issueKind = IssueKind.valueFrom(getArguments().getString("issueKind"));

        // The adapter starts without data; the callback in onActivityCreated later sets its page
        // titles.
        adapter = new MagazinePagerAdapter(getContext(),null);
        viewPager.setAdapter(adapter);

        String type = getArguments().getString("type");
        setTitle(issueKind.name());

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String type = getArguments().getString("type");
        // The request is asynchronous, so the reply may come after the view is unbound; the null
        // check below covers that case before the tabs are touched.
        ApiRequest.getInstance(getContext()).getMagazineList(type, new ApiCallback() {
            @Override
            public void getMagazineMap(List<List<Magazine>> magazinesList, List<String> monthList) {
                super.getMagazineMap(magazinesList, monthList);
                adapter.setPageTitle(monthList);
                adapter.notifyDataSetChanged();
                if(viewPager != null)
                    tabLayout.setupWithViewPager(viewPager);
            }
        }, new FailureHandler(getContext()));
    }

    public void setIssueKind(IssueKind issueKind){
        this.issueKind = issueKind;
    }

    @OnClick(R.id.sort_year)
    public void sortYear(){
        if(adapter!=null){
            List<List<AudioBook>> list = adapter.getMagazinesList();
            // A single page gives nothing to reorder, so the flag and icon stay as they are.
            if (list.size() == 1){
                return;
            }
            isDescending = !isDescending;
            // Pages and titles are reversed in place together, so each tab title stays with its
            // page; for example, months Mar, Feb, Jan become Jan, Feb, Mar.
            Collections.reverse(list);
            Collections.reverse(adapter.getPageTitles());
            adapter.setMagazinesList(list);
            adapter.notifyDataSetChanged();
            sortButton.setIconResource(isDescending ?R.drawable.ic_sort_up:R.drawable.ic_sort_down);
        }
    }
}
