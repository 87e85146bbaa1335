/*
 * Holds one list row made of a title, a check-all label and a horizontally scrolling list of
 * AudioBook cells. The constructor attaches one MagazineCellAdapter, and setMagazineList passes
 * each new list to it together with the current IssueKind, so setFromIssueArea only affects lists
 * set afterwards.
 */
package com.renriro.knshAudioBook.view.ViewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.renriro.knshAudioBook.R;
import com.renriro.knshAudioBook.datatypes.IssueKind;
import com.renriro.knshAudioBook.modelv2.AudioBook;
import com.renriro.knshAudioBook.view.MagazineCellAdapter;

import java.util.List;

public class AreaViewHolder extends ViewHolder {

    @BindView(R.id.title)
    public TextView title;
    @BindView(R.id.checkAll)
    public TextView checkAll;
    @BindView(R.id.magazineRecyclerView)
    public RecyclerView magazineRecyclerView;

    private MagazineCellAdapter adapter;
    private String type;
    private IssueKind fromIssueArea;


    public AreaViewHolder(View itemView, IssueKind fromIssueArea) {
        super(itemView);
        this.fromIssueArea=fromIssueArea;
        // The bound views can be used here because the base constructor has already run
        // ButterKnife binding; this one adapter is reused whenever the row is recycled.
        adapter = new MagazineCellAdapter(fromIssueArea);
        magazineRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        magazineRecyclerView.setAdapter(adapter);
        this.type=type;
    }

    public void setType(String type)
    {
        this.type=type;
    }



    public IssueKind getFromIssueArea() {
        return fromIssueArea;
    }

    public void setFromIssueArea(IssueKind fromIssueArea) {
        this.fromIssueArea = fromIssueArea;
    }

    public void setMagazineList(List<AudioBook> list) {
        if(adapter!=null) {
            adapter.setMagazineList(list,fromIssueArea);
        }
    }
}
