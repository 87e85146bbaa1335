/*
 * Fragment for a list of Magazine items in a vertical RecyclerView. newInstance puts the list into
 * the arguments as parcelables. onCreateView reads the list back and, when arguments are present,
 * sets the layout manager and the adapter field on the RecyclerView.
 */
package com.renriro.knshAudioBook.fragment;

import android.os.Bundle;
import android.os.Parcelable;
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
import com.renriro.knshAudioBook.model.Magazine;
import com.renriro.knshAudioBook.view.Magazine2Adapter;

import java.util.ArrayList;
import java.util.List;

public class Magazine2Fragment_nouse extends BaseFragment {

    @BindView(R.id.magazine2_recycler_view) RecyclerView recyclerView;

    Magazine2Adapter adapter;

    public static Magazine2Fragment_nouse newInstance(List<Magazine> magazineList) {

        Bundle args = new Bundle();
        // The cast requires the caller's list to be an ArrayList of Parcelable items; any other
        // List type throws ClassCastException here.
        args.putParcelableArrayList("magazineList", (ArrayList<? extends Parcelable>) magazineList);
        Magazine2Fragment_nouse fragment = new Magazine2Fragment_nouse();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_magazine2, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Without arguments, the RecyclerView gets no layout manager and no adapter.
        if(getArguments() != null) {
            ArrayList<Magazine> magazineList = getArguments().getParcelableArrayList("magazineList");

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        }


        return view;
    }




}
