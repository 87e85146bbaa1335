/*
 * Shared base for the app's activities that passes fragment navigation to a TabHelper held in
 * tabHelper, which each subclass builds in onCreate. After pushes, pops and resets,
 * setNavigationIcon reads the current stack depth: a depth of one clears the toolbar icon, and a
 * greater depth shows a back arrow. It also builds intents for SingleStackActivity and starts
 * playback through the media browser helper in PlayerHelper. The generated view binding fills
 * toolbar and toolbarTitle, and either one stays null when the layout lacks that view.
 */
package com.renriro.knshAudioBook.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.renriro.knshAudioBook.KnshAudioBook;
import com.renriro.knshAudioBook.PlayerHelper;
import com.renriro.knshAudioBook.R;
import com.renriro.knshAudioBook.datatypes.FragmentType;
import com.renriro.knshAudioBook.fragment.BaseFragment;
import com.renriro.knshAudioBook.modelv2.AudioBook;
import com.renriro.knshAudioBook.utils.Tab;
import com.renriro.knshAudioBook.utils.TabHelper;

import java.util.List;

public class BaseActivity extends AppCompatActivity implements BaseFragment.FragmentNavigation {
    /**
     * Null until a subclass assigns it; onBackPressed and setNavigationIcon read it without a
     * check, so they must only run after it is set.
     */
    protected TabHelper tabHelper;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbarTitle)
    TextView toolbarTitle;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's navigation button arrives as android.R.id.home and is routed through
        // onBackPressed, so it pops the stack or leaves just like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void hideKeyboard(View view) {
        if (view != null) {
            // A null view, meaning nothing has focus, skips hiding; otherwise the hide call is
            // posted to the view's queue and uses that view's window token.
            view.post(() -> {
                InputMethodManager in = (InputMethodManager) KnshAudioBook.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(view.getWindowToken(), 0);
            });
        }
    }

    @Override
    public void pushFragment(Fragment fragment) {
        // Pushes onto the selected tab's stack; the depth is then above one, so the icon becomes
        // the back arrow, and the keyboard left open by the focused view is dismissed.
        if (tabHelper != null) {
            tabHelper.push(fragment);
        }
        setNavigationIcon();
        hideKeyboard(getCurrentFocus());
    }

    @Override
    public void popFragment() {
        // Popping the last fragment would empty the stack, so the activity finishes instead; for
        // example, a size of 2 pops to 1 and the icon is cleared.
        if (tabHelper != null && tabHelper.getCurrentStack().size() > 1) {
            tabHelper.pop();
            setNavigationIcon();
            hideKeyboard(getCurrentFocus());
        } else {
            finish();
        }
    }

    @Override
    public void popToFirst() {
        if (tabHelper != null) {
            tabHelper.popToFirst();
        }
        setNavigationIcon();
    }

    @Override
    public void reloadToFirstFragment(Fragment fragment) {
        if (tabHelper != null) {
            tabHelper.reloadToFirstFragment(fragment);
        }
        setNavigationIcon();
    }

    @Override
    public Tab getSelectTab() {
        return tabHelper == null ? null : tabHelper.getSelectTab();
    }

    public void switchTabToFirst(Tab tab) {
        if (tabHelper != null) {
            tabHelper.switchTabToFirst(tab);
            setNavigationIcon();
        }
    }

    @Override
    public void popAnotherTabToFirst(Tab tab) {

    }

    @Override
    public void onBackPressed() {
        // A depth above one pops inside the current tab; at a root fragment the framework default
        // runs.
        if (tabHelper.getCurrentStack().size() > 1) {
            popFragment();
        } else {
            super.onBackPressed();
        }
    }

    protected void setNavigationIcon() {
        // Depth 1 clears the icon, depth 2 or more shows the back arrow, and depth 0 leaves the
        // icon as it was.
        if (tabHelper.getCurrentStack().size() == 1) {
            setHomeNavigation();
        } else if (tabHelper.getCurrentStack().size() > 1) {
            setBackNavigation();
        }
    }

    private void setHomeNavigation() {
        if (toolbar != null) {
            toolbar.setNavigationIcon(null);
        }
    }

    private void setBackNavigation() {
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_back);
        }
    }

    public void setToolbarTitle(String title) {
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
    }

    public void setCloseNavigation() {
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.icon_nav_close);
        }
    }

    /**
     * The fragment type travels under key "des", which SingleStackActivity reads; a null bundle is
     * replaced by a new one, and a given bundle is changed in place, so its extras such as "url"
     * or "magazine" go along.
     */
    public Intent generateSingleStackIntent(FragmentType fragmentType, Bundle bundle) {
        Intent intent = new Intent(this, SingleStackActivity.class);
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putSerializable("des", fragmentType);
        intent.putExtras(bundle);
        return intent;
    }

    public void playAudio(AudioBook audioBook, List<MediaBrowserCompat.MediaItem> items, int position, String playId) {
        // The custom action "clearQueue" is sent first, then the items are passed to
        // onChildrenLoaded under parent id "root" together with the book.
        PlayerHelper.getInstance().getMediaBrowserHelper().getTransportControls().sendCustomAction("clearQueue", null);
        PlayerHelper.getInstance().getMediaBrowserHelper().onChildrenLoaded("root", items, audioBook);

        // The start index and the book ride in the "pos" and "magazine" extras of playFromMediaId,
        // keyed by playId.
        Bundle bundle = new Bundle();
        bundle.putInt("pos", position);
        bundle.putParcelable("magazine", audioBook);
        PlayerHelper.getInstance().getMediaBrowserHelper().getTransportControls().playFromMediaId(playId, bundle);
        // A single-stack screen closes itself once playback starts.
        if (this instanceof SingleStackActivity) {
            finish();
        }
    }

    public void playAllAudio(AudioBook audioBook, List<MediaBrowserCompat.MediaItem> items) {

        // Starts at index 0, using the first audio's name as the media id; a book with no audios
        // makes get(0) throw IndexOutOfBoundsException.
        playAudio(audioBook, items, 0, audioBook.getAudios().get(0).getAudioName());
    }
}
