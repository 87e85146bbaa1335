/*
 * Shows search results for a keyword. newInstance stores the keyword in the fragment arguments,
 * and onCreateView inflates the layout and binds the recycler view. onActivityCreated, which the
 * fragment lifecycle runs after onCreateView, reads the keyword back and starts the search
 * request. Only when the request reports a magazine list does the recycler view receive its linear
 * layout manager and the adapter field; a failed request goes to a FailureHandler.
 */
package com.renriro.knshAudioBook.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renriro.knshAudioBook.R;
import com.renriro.knshAudioBook.internet.ApiCallback;
import com.renriro.knshAudioBook.internet.ApiRequest;
import com.renriro.knshAudioBook.internet.FailureHandler;
import com.renriro.knshAudioBook.model.Magazine;
import com.renriro.knshAudioBook.view.Magazine2Adapter;

import java.util.List;

public class SearchFragment extends BaseFragment {

    @BindView(R.id.search_recycler_view)
    RecyclerView recyclerView;

    Magazine2Adapter adapter;

    public SearchFragment() {

    }

    /**
     * The keyword goes under the "key" argument so that it survives the system recreating the
     * fragment, and onActivityCreated reads that same key.
     */
    public static SearchFragment newInstance(String keyword) {
        Bundle args = new Bundle();
        args.putString("key", keyword);
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Requires creation through newInstance, which is the only place shown that sets the
        // arguments.
        String key = args.getString("key");
        ApiRequest.getInstance(getContext()).search(key, new ApiCallback() {
            @Override
            public void getMagazineList(List<Magazine> list) {
                super.getMagazineList(list);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                recyclerView.setAdapter(adapter);
            }
        }, new FailureHandler(getContext()));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        // The unbinder is kept in the base class field, and binding here makes recyclerView
        // non-null before onActivityCreated uses it in the callback.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }
}
