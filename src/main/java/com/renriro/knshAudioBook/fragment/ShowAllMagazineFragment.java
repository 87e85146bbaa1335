/*
 * Shows a three-column grid of audio book issues for one issue kind and category. newInstance sets
 * the values on the instance and also copies them into the arguments. onCreateView then reloads
 * the kind, category ids and title from the arguments and builds the adapter, and
 * onActivityCreated fills it. For the search kind the list handed to newInstance is shown
 * directly. For every other kind the issues are fetched by category and subcategory, the adapter
 * is refreshed when the response arrives, and failures go to a FailureHandler.
 */
package com.renriro.knshAudioBook.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.renriro.knshAudioBook.modelv2.AudioBook;
import com.renriro.knshAudioBook.modelv2.SubCategoryIssueList;
import com.renriro.knshAudioBook.view.MagazineCellAdapter;

import java.util.List;

public class ShowAllMagazineFragment extends BaseFragment {

    @BindView(R.id.show_all_magazine_content_view)
    RecyclerView contentView;

    /**
     * Decides in onActivityCreated whether the grid shows the in-memory list or a network result,
     * and is passed to the adapter with each list.
     */
    IssueKind fromIssueKind;
    MagazineCellAdapter adapter;
    String categoryId;
    String subCategoryId;
    /**
     * Kept only on the instance, never in the arguments, and read only for the search kind.
     */
    List<AudioBook> audioBooks;

    /**
     * Values are set on the instance and also put in the arguments, and the title, issue kind and
     * category ids are read back from the bundle. After the system recreates the fragment, the
     * book list is null.
     */
    public static ShowAllMagazineFragment newInstance(IssueKind issueKind, String title, String categoryId, String subCategoryId, List<AudioBook> audioBooks) {
        Bundle args = new Bundle();
        args.putString("type", "A");
        args.putString("fromIssueKind", issueKind.value());
        args.putString("categoryId", categoryId);
        args.putString("subCategoryId", subCategoryId);
        args.putString("title", title);
        ShowAllMagazineFragment fragment = new ShowAllMagazineFragment();
        fragment.setTitle(title);
        fragment.setFromIssueKind(issueKind);
        fragment.setCategoryId(categoryId);
        fragment.setSubCategoryId(subCategoryId);
        fragment.setAudioBooks(audioBooks);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_all_magazine, container, false);
        unbinder = ButterKnife.bind(this, view);
        Bundle args = getArguments();
        String title = args.getString("title");
        // Overwrites the value newInstance set, so after recreation the kind still comes from the
        // stored string.
        fromIssueKind = IssueKind.valueFrom(args.getString("fromIssueKind"));
        categoryId = args.getString("categoryId");
        subCategoryId = args.getString("subCategoryId");

        adapter = new MagazineCellAdapter(fromIssueKind, IssueFromWhere.音樂清單, true);
        contentView.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        contentView.setLayoutManager(layoutManager);
        setTitle(title);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so adapter and fromIssueKind are already set from the arguments
        // here.
        if (fromIssueKind == IssueKind.搜尋) {
            adapter.setMagazineList(this.audioBooks, fromIssueKind);
            adapter.notifyDataSetChanged();
        } else {
            // The category ids come from the arguments read in onCreateView. The callback updates
            // the adapter in place, so the grid stays empty until the response arrives.
            ApiRequest.getInstance(getContext()).getIssueListWithCategoryAndSubCategory(
                    fromIssueKind.value(),
                    categoryId,
                    subCategoryId,
                    0, new ApiCallback() {
                        @Override
                        public void getIssueListWithSubCategory(SubCategoryIssueList list) {
                            super.getIssueListWithSubCategory(list);
                            adapter.setMagazineList(list.getIssueList(), fromIssueKind);
                            adapter.notifyDataSetChanged();
                        }
                    }, new FailureHandler(getContext()));
        }

    }

    /**
     * Called by newInstance before the view exists. onCreateView later replaces the kind and both
     * ids with the argument values, so among the setters only setAudioBooks has a lasting effect.
     */
    public void setFromIssueKind(IssueKind fromIssueKind) {
        this.fromIssueKind = fromIssueKind;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setSubCategoryId(String subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public void setAudioBooks(List<AudioBook> audioBooks) {
        this.audioBooks = audioBooks;
    }
}
