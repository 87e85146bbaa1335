/*
 * Builds the home screen. onCreateView binds the views and puts an AreaAdapter for the home kind
 * on the promotion list, and onActivityCreated then requests the banner ads and the promotion
 * list, filling the pager and the adapter as each answer arrives. Search sends the typed keyword
 * and opens the results in a HorizonAreaFragment, and each area entry pushes the screen for its
 * kind through fragmentNavigation. Request failures go to a FailureHandler.
 */
package com.renriro.knshAudioBook.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renriro.knshAudioBook.R;
import com.renriro.knshAudioBook.datatypes.IssueKind;
import com.renriro.knshAudioBook.internet.ApiCallback;
import com.renriro.knshAudioBook.internet.ApiRequest;
import com.renriro.knshAudioBook.internet.FailureHandler;
import com.renriro.knshAudioBook.model.BannerAd;
import com.renriro.knshAudioBook.modelv2.IssueInCategory;
import com.renriro.knshAudioBook.modelv2.IssueList;
import com.renriro.knshAudioBook.view.AreaAdapter;
import com.renriro.knshAudioBook.view.AutoScrollViewPager;
import com.renriro.knshAudioBook.view.SliderAdapter;

import java.util.List;

/**
 * Root of the home tab: keyword search, the banner pager, one entry per area and the promotion
 * rows.
 */
public class HomePageFragment extends BaseFragment {

    @BindView(R.id.home_keyword)
    EditText keyword;

    @BindView(R.id.home_banner_pager)
    AutoScrollViewPager bannerPager;

    @BindView(R.id.home_promotion_list)
    RecyclerView contentView;

    AreaAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_page, container, false);
        // Binding must come before the adapter setup, which uses contentView.
        unbinder = ButterKnife.bind(this, view);

        // The promotion rows are handed to this adapter when the request in onActivityCreated
        // answers.
        adapter = new AreaAdapter(IssueKind.首頁);
        contentView.setAdapter(adapter);
        contentView.setLayoutManager(new LinearLayoutManager(getContext()));

        setTitle(getString(R.string.app_name));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ApiRequest.getInstance(getContext()).getAdsList(new ApiCallback() {
            @Override
            public void getHomeBanners(List<BannerAd> bannerAdList) {
                super.getHomeBanners(bannerAdList);
                // The view may be gone by the time the answer arrives.
                if (bannerPager != null) {
                    bannerPager.setAdapter(new SliderAdapter(getContext(), bannerAdList));
                }
            }
        }, new FailureHandler(getContext()));

        // The promo callback writes to the adapter created in onCreateView, so this request relies
        // on the view having been made first.
        ApiRequest.getInstance(getContext()).getPromoList(new ApiCallback() {
            @Override
            public void getPromoList(List<IssueInCategory> promoList) {
                super.getPromoList(promoList);
                adapter.setAreaList(IssueKind.首頁, promoList);
            }
        }, new FailureHandler(getContext()));
    }

    @OnClick(R.id.home_search)
    public void search() {
        // The keyword is sent exactly as typed; each answer pushes a new results screen.
        ApiRequest.getInstance(getContext()).searchIssue(keyword.getText().toString(), new ApiCallback() {
            @Override
            public void searchIssueList(IssueList issueList) {
                super.searchIssueList(issueList);
                fragmentNavigation.pushFragment(HorizonAreaFragment.newInstance(IssueKind.搜尋, issueList));
            }
        }, new FailureHandler(getContext()));
    }

    @OnClick({R.id.home_area_happy, R.id.home_area_rank, R.id.home_area_free, R.id.home_area_subscriber})
    public void openArea(View v) {
        // Ids other than the four bound ones fall through and push nothing.
        switch (v.getId()) {
            case R.id.home_area_happy:
                // The happy area opens a category chooser first; the other three go straight to a
                // horizontal list for their kind.
                fragmentNavigation.pushFragment(HappyAreaCategorySelectFragment.newInstance(IssueKind.歡樂聽));
                break;
            case R.id.home_area_rank:
                fragmentNavigation.pushFragment(HorizonAreaFragment.newInstance(IssueKind.暢銷排行));
                break;
            case R.id.home_area_free:
                fragmentNavigation.pushFragment(HorizonAreaFragment.newInstance(IssueKind.免費聽));
                break;
            case R.id.home_area_subscriber:
                fragmentNavigation.pushFragment(HorizonAreaFragment.newInstance(IssueKind.雜誌訂戶));
                break;
        }
    }
}
