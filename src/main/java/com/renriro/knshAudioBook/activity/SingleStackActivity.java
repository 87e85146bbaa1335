/*
 * Hosts one fragment stack whose root is chosen by the "des" extra set in
 * BaseActivity.generateSingleStackIntent: a web page, the login screen or a book's
 * MagazineFragment. onCreate binds the views, sets up the toolbar, builds the root fragment and
 * hands it to a TabHelper in singleStackFrameLayout. The root is selected only on a fresh start.
 */
package com.renriro.knshAudioBook.activity;

import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.renriro.knshAudioBook.R;
import com.renriro.knshAudioBook.datatypes.FragmentType;
import com.renriro.knshAudioBook.datatypes.IssueFromWhere;
import com.renriro.knshAudioBook.datatypes.IssueKind;
import com.renriro.knshAudioBook.fragment.BaseFragment;
import com.renriro.knshAudioBook.fragment.LoginFragment;
import com.renriro.knshAudioBook.fragment.MagazineFragment;
import com.renriro.knshAudioBook.fragment.WebViewFragment;
import com.renriro.knshAudioBook.modelv2.AudioBook;
import com.renriro.knshAudioBook.utils.Tab;
import com.renriro.knshAudioBook.utils.TabHelper;

import java.util.ArrayList;
import java.util.List;

public class SingleStackActivity extends BaseActivity {
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_stack);
        unbinder = ButterKnife.bind(this);
        initToolbar();

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(getDestinationFragment());
        tabHelper = new TabHelper(savedInstanceState, getSupportFragmentManager(), R.id.singleStackFrameLayout, fragments);
        // After recreation, the saved state goes to TabHelper and no tab is selected again here.
        if (savedInstanceState == null) {
            tabHelper.switchTab(Tab.HOME_PAGE);
        }
    }

    private BaseFragment getDestinationFragment() {
        BaseFragment fragment = null;
        // A missing "des" extra yields null, and switching on a null enum throws
        // NullPointerException; a type with no case leaves the fragment null.
        switch ((FragmentType) getIntent().getSerializableExtra("des")) {
            case WEBVIEW:
                // The page address comes from the "url" extra.
                fragment = WebViewFragment.newInstance(getIntent().getStringExtra("url"));
                break;
            case LOGIN:
                fragment = new LoginFragment();
                break;
            case PLAYBOOK:
                // The book arrives as a Parcelable under "magazine", which is the same key
                // playAudio puts in its playback extras.
                AudioBook audioBook = getIntent().getParcelableExtra("magazine");
                fragment = MagazineFragment.newInstance(IssueKind.首頁, audioBook, IssueFromWhere.尚不清楚為什麼);
                break;
        }
        return fragment;
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbarTitle.setText(getString(R.string.app_name));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        tabHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Refreshes the back or home icon from the restored stack depth.
        setNavigationIcon();
    }
}
