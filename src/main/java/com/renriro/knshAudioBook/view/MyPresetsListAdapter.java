/*
 * Builds a library list whose first three rows are fixed shortcuts for creating a playlist,
 * downloads and purchases, followed by data rows. The data rows come from audioBooks when
 * presentFrom is 已購買項目 and from playlistSet's playlists otherwise. presentFrom decides which fixed
 * rows are visible; hidden ones collapse to zero size rather than being removed, so positions stay
 * constant. It also decides what a tap does: the create row opens an input dialog whose text goes
 * to the callback's newItem, the other shortcuts push a MyLibraryFragment, and data rows push a
 * MagazineFragment or report the choice through select. Data positions are offset by 3 in both
 * binding and click handling, and each setter refreshes the whole list.
 */
package com.renriro.knshAudioBook.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renriro.knshAudioBook.R;
import com.renriro.knshAudioBook.activity.BaseActivity;
import com.renriro.knshAudioBook.callback.PresetsSelectCallback;
import com.renriro.knshAudioBook.datatypes.IssueFromWhere;
import com.renriro.knshAudioBook.datatypes.IssueKind;
import com.renriro.knshAudioBook.datatypes.PresentFrom;
import com.renriro.knshAudioBook.fragment.MagazineFragment;
import com.renriro.knshAudioBook.fragment.MyLibraryFragment;
import com.renriro.knshAudioBook.modelv2.AudioBook;
import com.renriro.knshAudioBook.modelv2.Playlist;
import com.renriro.knshAudioBook.modelv2.PlaylistSet;
import com.renriro.knshAudioBook.view.ViewHolder.MyLibraryItemViewHolder;
import com.kongzue.dialogx.DialogX;
import com.kongzue.dialogx.dialogs.InputDialog;
import com.kongzue.dialogx.interfaces.OnInputDialogButtonClickListener;

import java.util.List;

public class MyPresetsListAdapter extends RecyclerView.Adapter<MyLibraryItemViewHolder> {
    private PresentFrom presentFrom;
    private IssueFromWhere issueFromWhere;
    private Context context;
    /**
     * Source of the rows from position 3 onward whenever presentFrom is not 已購買項目; when it is
     * null, only the three fixed rows are counted.
     */
    PlaylistSet playlistSet = null;
    /**
     * Source of the rows from position 3 onward when presentFrom is 已購買項目.
     */
    List<AudioBook> audioBooks = null;
    private PresetsSelectCallback clickCallback;

    public MyPresetsListAdapter(Context context, IssueFromWhere issueFromWhere, PresentFrom presentFrom, PresetsSelectCallback clickCallback) {
        this.context = context;
        this.issueFromWhere = issueFromWhere;
        this.presentFrom = presentFrom;
        this.clickCallback = clickCallback;
    }

    public void setPlaylistSet(PlaylistSet playlistSet) {
        this.playlistSet = playlistSet;
        notifyDataSetChanged();
    }

    public void setAudioBooks(List<AudioBook> audioBooks) {
        this.audioBooks = audioBooks;
        notifyDataSetChanged();
    }

    /**
     * The entered text, including an empty string, is handed to clickCallback.newItem unchanged;
     * nothing happens when no callback was supplied.
     */
    private void inputDialog() {
        new InputDialog("建立您的播放清單", "", "确定", "取消", "")
                .setDialogImplMode(DialogX.IMPL_MODE.DIALOG_FRAGMENT)
                .setInputHintText("請輸入你喜歡的清單名稱")
                .setCancelable(false)
                .setOkButton(new OnInputDialogButtonClickListener<InputDialog>() {
                    @Override
                    public boolean onClick(InputDialog dialog, View v, String inputStr) {
                        if( clickCallback != null )
                            clickCallback.newItem(inputStr);
                        return false;
                    }
                })
                .show();
    }

    /**
     * Shows a plain AlertDialog with a text field; confirming only toasts the entered text plus a
     * fixed suffix and cancelling toasts a fixed word, so nothing is stored or passed on.
     */
    private void dialog() {
        final EditText editText = new EditText(context);
        AlertDialog.Builder inputDialog =
                new AlertDialog.Builder(context);
        inputDialog.setView(editText);
        inputDialog.setTitle("請輸入名稱")
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Toast.makeText(context,
                                        editText.getText().toString() + "您好~",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(context, "取消", Toast.LENGTH_SHORT).show();
                    }
                });

        inputDialog.create().show();
    }

    @Override
    public MyLibraryItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout resource id returned by getItemViewType, so it can be inflated
        // directly.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        MyLibraryItemViewHolder holder = new MyLibraryItemViewHolder(view);
        // Set once per holder; the row is read at click time through getLayoutPosition, so a
        // recycled holder acts on the row it currently shows.
        holder.itemView.setOnClickListener(view1 -> {
            int position = holder.getLayoutPosition();
            if (position == 0) {
                inputDialog();
            } else if (position == 1) {
                // Opens a nested library screen in downloaded mode, where onBindViewHolder hides
                // all three shortcut rows.
                MyLibraryFragment fragment = MyLibraryFragment.newInstance(PresentFrom.已下載, IssueFromWhere.下載專區);
                ((BaseActivity) view1.getContext()).pushFragment(fragment);

            } else if (position == 2) {
                MyLibraryFragment fragment = MyLibraryFragment.newInstance(PresentFrom.已購買項目, IssueFromWhere.已購買項目);
                ((BaseActivity) view1.getContext()).pushFragment(fragment);
            } else {
                if( presentFrom == PresentFrom.已購買項目 ) {
                    // In purchased mode row 3 maps to audioBooks index 0, row 4 to index 1, and so
                    // on.
                    AudioBook audioBook = audioBooks.get(position - 3);
                    MagazineFragment fragment = MagazineFragment.newInstance(IssueKind.暢銷排行, audioBook, IssueFromWhere.已購買項目);
                    ((BaseActivity) view1.getContext()).pushFragment(fragment);
                }else {

                    Playlist playlist = playlistSet.getPlaylists().get(position - 3);
                    if( presentFrom == PresentFrom.播放器 && clickCallback != null ){
                        // The playlist comes from index position-3, but select receives
                        // position-2; e.g. a tap on row 5 picks playlist index 2 and reports 3.
                        clickCallback.select( position-2, playlist.getPlaylistId(), playlist.getPlaylistName());
                    }else if( presentFrom == PresentFrom.我的音樂清單 || presentFrom == PresentFrom.已下載) {
                        AudioBook audioBook = playlist.toAudioBook();
                        MagazineFragment fragment = MagazineFragment.newInstance(IssueKind.播放清單, audioBook, issueFromWhere);
                        ((BaseActivity) view1.getContext()).pushFragment(fragment);
                    }
                }
            }

        });
        return holder;
    }


    /**
     * Hidden rows stay in the adapter so positions 0 to 2 keep their meaning; GONE plus zero-size
     * layout params keep them from taking space, and the visible branch restores full-width,
     * wrap-content params on a holder that was collapsed before.
     */
    private void setCellHidden(MyLibraryItemViewHolder holder, Boolean hidden) {
        if (hidden) {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0,0));
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onBindViewHolder(MyLibraryItemViewHolder holder, int position) {
        if (position == 0) {
            holder.albumPreview.setImageResource(R.drawable.playlist_add_plus_icon);
            holder.title.setText("建立播放清單");
            // Hidden in the downloaded and purchased lists
            if (this.presentFrom == PresentFrom.已下載 || this.presentFrom == PresentFrom.已購買項目) {
                setCellHidden(holder, true);
            } else {
                setCellHidden(holder, false);
            }
        } else if (position == 1) {
            holder.albumPreview.setImageResource(R.drawable.playlist_download_icon);
            holder.title.setText("已下載");
            // Hidden in the player, downloaded and purchased lists
            if (this.presentFrom == PresentFrom.播放器 || this.presentFrom == PresentFrom.已下載 || this.presentFrom == PresentFrom.已購買項目) {
                setCellHidden(holder, true);
            } else {
                setCellHidden(holder, false);
            }
        } else if (position == 2) {
            holder.albumPreview.setImageResource(R.drawable.playlist_albums_icon);
            holder.title.setText("已購買項目");
            // Hidden in the player, downloaded and purchased lists
            if (this.presentFrom == PresentFrom.播放器 || this.presentFrom == PresentFrom.已下載 || this.presentFrom == PresentFrom.已購買項目) {
                setCellHidden(holder, true);
            } else {
                setCellHidden(holder, false);
            }
        } else {
            // Data rows use the same offset of 3 as the click handler, with the title and cover
            // loaded through Glide.
            if( this.presentFrom == PresentFrom.已購買項目 ) {
                AudioBook audioBook = audioBooks.get(position - 3);
                holder.title.setText(audioBook.getIssueTitle());
                Glide.with(holder.itemView.getContext()).load(audioBook.getCover()).into(holder.albumPreview);
            }else {
                Playlist playlist = playlistSet.getPlaylists().get(position - 3);
                holder.title.setText(playlist.getPlaylistName());
                Glide.with(holder.itemView.getContext()).load(playlist.getPlaylistCover()).into(holder.albumPreview);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The three fixed rows are always counted, even when hidden; e.g. 4 purchased books give 7
        // items, and null data gives 3.
        if( this.presentFrom == PresentFrom.已購買項目 ){
            return (this.audioBooks != null ) ? 3 + this.audioBooks.size() : 3;
        }else {
            return (this.playlistSet != null && this.playlistSet.getPlaylists() != null) ? 3 + this.playlistSet.getPlaylists().size() : 3;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares one layout, whose resource id doubles as the view type so
        // onCreateViewHolder can inflate it.
        return R.layout.itemview_my_library_viewholder;
    }
}
