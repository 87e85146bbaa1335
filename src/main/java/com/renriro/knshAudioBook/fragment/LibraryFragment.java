/*
 * Shows the user's play lists as pages of a ViewPager, with matching tabs. onCreateView binds the
 * views and attaches an empty MagazinePagerAdapter. onViewCreated reads the play list map from
 * UserInfo and turns each key into a display name with Constant.getNameFromTypeCode. It gives the
 * names and their book lists to the adapter as parallel lists, then links the tabs to the pager.
 */
package com.renriro.knshAudioBook.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.renriro.knshAudioBook.R;
import com.renriro.knshAudioBook.datatypes.IssueFromWhere;
import com.renriro.knshAudioBook.modelv2.AudioBook;
import com.renriro.knshAudioBook.user.UserInfo;
import com.renriro.knshAudioBook.utils.Constant;
import com.renriro.knshAudioBook.view.MagazinePagerAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LibraryFragment extends BaseFragment {

    MagazinePagerAdapter adapter;

    @BindView(R.id.magazine_view_pager) ViewPager viewPager;
    @BindView(R.id.tab_layout) TabLayout tabLayout;
    @BindColor(R.color.colorAccent) ColorStateList colors;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library, container, false);

        unbinder = ButterKnife.bind(this, view);
        adapter = new MagazinePagerAdapter(getContext(), null);
        viewPager.setAdapter(adapter);


        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getResources().getString(R.string.title_playlist));

        HashMap<String, List<AudioBook>> playList = UserInfo.getInstance().getPlayList();
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<List<AudioBook>> lists = new ArrayList<>();
        // keys and lists are filled in one loop, so index i of both refers to the same map entry.
        // Page order follows the HashMap's iteration order, which is not sorted, and an empty map
        // gives an adapter with no pages.
        for (String key: playList.keySet()) {
            List<AudioBook> list = playList.get(key);
            keys.add(Constant.getNameFromTypeCode(key));
            lists.add(list);
        }

        // Marks these books as coming from the user's play list.
        adapter.setComefrom(IssueFromWhere.使用者播放清單);
        adapter.setPageTitle(keys);
        adapter.setMagazinesList(lists);
        adapter.notifyDataSetChanged();

        // The tabs are linked after the adapter holds its titles and lists, so they are created
        // from that data.
        if (viewPager != null) {
            tabLayout.setupWithViewPager(viewPager);
        }
    }
}
