/*
 * Shows one of three lists in a RecyclerView, chosen by presentFrom: the user's playlists, the
 * downloaded items, or the purchased audiobooks. onCreateView reads the arguments, builds the
 * adapter and sets the title. onResume reloads the playlist or download data from UserInfo.
 * onActivityCreated starts a network fetch in the playlist and purchased modes. Each fetch does
 * nothing for guest users, reuses the last result while it is under five minutes old, and
 * otherwise calls ApiRequest and stores the result with a timestamp. The adapter's create-item
 * callback makes a playlist through PresetsHandler and, on success, redraws from the UserInfo
 * presets.
 */
package com.renriro.knshAudioBook.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renriro.knshAudioBook.R;
import com.renriro.knshAudioBook.callback.PresetsSelectCallback;
import com.renriro.knshAudioBook.datatypes.IssueFromWhere;
import com.renriro.knshAudioBook.datatypes.PresentFrom;
import com.renriro.knshAudioBook.internet.ApiCallback;
import com.renriro.knshAudioBook.internet.ApiError;
import com.renriro.knshAudioBook.internet.ApiRequest;
import com.renriro.knshAudioBook.internet.FailureHandler;
import com.renriro.knshAudioBook.modelv2.AudioBook;
import com.renriro.knshAudioBook.modelv2.PlaylistSet;
import com.renriro.knshAudioBook.service.PresetsHandler;
import com.renriro.knshAudioBook.user.UserInfo;
import com.renriro.knshAudioBook.view.MyPresetsListAdapter;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MyLibraryFragment extends BaseFragment {
    /**
     * Built in onCreateView; onResume, onActivityCreated and both fetch callbacks use it, so they
     * rely on onCreateView having run first.
     */
    MyPresetsListAdapter adapter;
    @BindView(R.id.show_my_library_content_view)
    RecyclerView contentView;

    /**
     * Time of the last successful playlist fetch; null means the next fetchUserPlaylist call goes
     * to the network.
     */
    Date lastFetchUserPlaylistTime = null;
    Date lastFetchUserPurchasedListTime = null;
    /**
     * Last purchased list from the server, reused together with lastFetchUserPurchasedListTime
     * while the five-minute window holds.
     */
    List<AudioBook> audioBooks = null;
    /**
     * Defaults used when the fragment is created without arguments.
     */
    PresentFrom presentFrom = PresentFrom.我的音樂清單;
    IssueFromWhere issueFromWhere = IssueFromWhere.使用者播放清單;

    /**
     * presentFrom and issueFromWhere are kept in the bundle too, so a fragment the system
     * recreates reads them back; the tab's own list, made without arguments, keeps the defaults.
     */
    public static MyLibraryFragment newInstance(PresentFrom present, IssueFromWhere from){
        Bundle bundle = new Bundle();
        bundle.putSerializable("presentFrom", present);
        bundle.putSerializable("issueFromWhere", from);

        MyLibraryFragment fragment = new MyLibraryFragment();
        fragment.setArguments(bundle);
        // The fields are set directly as well as through the bundle; onCreateView reads the bundle
        // again, so both paths give the same values.
        fragment.setPresentFrom(present);
        fragment.setIssueFromWhere(from);

        return fragment;
    }

    public void setPresentFrom(PresentFrom presentFrom) {
        this.presentFrom = presentFrom;

    }

    public void setIssueFromWhere(IssueFromWhere issueFromWhere) {
        this.issueFromWhere = issueFromWhere;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_library, container, false);
        ButterKnife.bind(this, view);
        // Bundle values overwrite the fields. If newInstance was given null, the field becomes
        // null and no mode branch below, in onResume or in onActivityCreated matches, so no title
        // or data is set.
        if (getArguments() != null) {
            presentFrom = (PresentFrom) getArguments().getSerializable("presentFrom");
            issueFromWhere = (IssueFromWhere) getArguments().getSerializable("issueFromWhere");
        }
        adapter = new MyPresetsListAdapter(getContext(), issueFromWhere, presentFrom, new PresetsSelectCallback(){
            @Override
            public void newItem(String name) {
                // The new playlist is created under the typed name with the remaining arguments
                // fixed; the list is redrawn only when the callback reports success.
                PresetsHandler.getInstance().createNewPlaylistAndAdd(getContext(), name, "", "", 0,
                        null, success -> {
                            if(success)
                            {
                                // The list is reread from UserInfo instead of being patched with
                                // the new item.
                                adapter.setPlaylistSet(UserInfo.getInstance().getPresets());
                                adapter.notifyDataSetChanged();
                            }
                        });
            }

            // Selecting an item and dismissing need no action in this screen.
            @Override
            public void select(int groupPosition, int childPosition, String id) {

            }

            @Override
            public void dismiss() {

            }
        });

        contentView.setAdapter(adapter);
        contentView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Only the 已下載 mode fills the adapter here; the playlist and purchased modes get their
        // data in onResume or from the fetch methods.
        if(presentFrom == PresentFrom.我的音樂清單)
        {
            setTitle("我的音樂庫");
        }else if(presentFrom==PresentFrom.已下載)
        {
            setTitle("已下載");
            adapter.setPlaylistSet(UserInfo.getInstance().getDownloadList());
        }else if(presentFrom == PresentFrom.已購買項目)
        {
            setTitle("已購買項目");
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs each time the fragment returns to the foreground, so playlists changed on other
        // screens show again from UserInfo.
        if(presentFrom == PresentFrom.我的音樂清單)
        {
            adapter.setPlaylistSet(UserInfo.getInstance().getPresets());
            adapter.notifyDataSetChanged();
        }else if(presentFrom==PresentFrom.已下載)
        {
            adapter.setPlaylistSet(UserInfo.getInstance().getDownloadList());
        }else if(presentFrom == PresentFrom.已購買項目)
        {
            // The purchased mode only resets its title here; its data comes from
            // fetchUserPurchasedList.
            setTitle("已購買項目");

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The 已下載 mode has no fetch; its data comes from UserInfo alone.
        if(presentFrom == PresentFrom.我的音樂清單)
        {
            fetchUserPlaylist();
        }
        else if(presentFrom == PresentFrom.已購買項目)
            {
            fetchUserPurchasedList();
            }

    }

    private void fetchUserPurchasedList() {
        // Guests get no fetch, so the adapter keeps whatever it already holds.
        if (!UserInfo.getInstance().getGuest()) {
            // 5*60*1000 is 300000 ms. A list fetched at time t is reused at t+120000 (120000 <
            // 300000) but refetched at t+300000. Both the cached list and its timestamp must be
            // non-null.
            if (audioBooks != null && lastFetchUserPurchasedListTime != null && System.currentTimeMillis() - lastFetchUserPurchasedListTime.getTime() < 5*60*1000) {
                adapter.setAudioBooks(audioBooks);
                adapter.notifyDataSetChanged();
            } else {
                ApiRequest.getInstance(getContext())
                        .memberPurchasedByUser(new ApiCallback(){
                            @Override
                            public void purchasedByUser(List<AudioBook> _audioBooks) {
                                super.purchasedByUser(audioBooks);
                                if(_audioBooks!=null)
                                {
                                    // On success the list and its timestamp are stored so the next
                                    // call within five minutes can skip the network.
                                    audioBooks = _audioBooks;
                                    lastFetchUserPurchasedListTime = new Date();
                                    adapter.setAudioBooks(audioBooks);
                                    adapter.notifyDataSetChanged();
                                }
                                else{
                                    lastFetchUserPlaylistTime = null;
                                }
                            }
                        }, new FailureHandler(getContext()){
                            @Override
                            public void handleNormalError(ApiError e) {
                                // Reads the numeric code from the response's "error" object and
                                // logs it. A missing key or a null response throws, and that
                                // exception is caught and ignored.
                                try{
                                    lastFetchUserPlaylistTime = null;
                                    JSONObject errorInfo = e.getResponse().getJSONObject("error");
                                    int errorCode = errorInfo.getInt("code");
                                    errorInfo.getString("message");
                                    Log.d("wei web", "api code="+errorCode);
                                }catch (Exception err)
                                {

                                }
                            }
                        });



            }
        }
    }

    private void fetchUserPlaylist() {
        if (!UserInfo.getInstance().getGuest()) {
            // Only the timestamp is checked, because the cached playlists are read back from
            // UserInfo.getPresets() instead of from a field.
            if (lastFetchUserPlaylistTime != null && System.currentTimeMillis() - lastFetchUserPlaylistTime.getTime() < 5*60*1000) {
                adapter.setPlaylistSet(UserInfo.getInstance().getPresets());
                adapter.notifyDataSetChanged();
            } else {
                ApiRequest.getInstance(getContext())
                        .memberPlaylist(new ApiCallback(){
                            @Override
                            public void updatePlaylist(PlaylistSet playlistSet) {
                                super.updatePlaylist(playlistSet);
                                if(playlistSet!=null)
                                {
                                    // The result goes to UserInfo before the timestamp is set. The
                                    // cache path above later reads UserInfo.getPresets() rather
                                    // than this object.
                                    UserInfo.getInstance().updateMemberPlaylist(playlistSet);
                                    lastFetchUserPlaylistTime = new Date();
                                    adapter.setPlaylistSet(playlistSet);
                                    adapter.notifyDataSetChanged();
                                }else{
                                    // A null result clears the timestamp, so the next call
                                    // refetches.
                                    lastFetchUserPlaylistTime = null;

                                }
                            }
                        }, new FailureHandler(getContext()){
                            @Override
                            public void handleNormalError(ApiError e) {
                                try{
                                    lastFetchUserPlaylistTime = null;
                                    JSONObject errorInfo = e.getResponse().getJSONObject("error");
                                    int errorCode = errorInfo.getInt("code");
                                    errorInfo.getString("message");
                                    Log.d("wei web", "api code="+errorCode);
                                }catch (Exception err)
                                {

                                }
                            }
                        });



            }
        }
    }
}
