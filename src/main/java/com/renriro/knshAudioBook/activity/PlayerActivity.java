/*
 * Full-screen player that hosts a single PlayerFragment as the only stack of a TabHelper in
 * fragmentContainer. That stack is selected through Tab.HOME_PAGE on every creation, including
 * after recreation.
 */
package com.renriro.knshAudioBook.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.renriro.knshAudioBook.R;
import com.renriro.knshAudioBook.fragment.PlayerFragment;
import com.renriro.knshAudioBook.utils.Tab;
import com.renriro.knshAudioBook.utils.TabHelper;

import java.util.ArrayList;
import java.util.List;

public class PlayerActivity extends BaseActivity {
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // Fills the toolbar fields inherited from BaseActivity wherever the layout has those
        // views.
        unbinder = ButterKnife.bind(this);

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new PlayerFragment());
        tabHelper = new TabHelper(savedInstanceState, getSupportFragmentManager(), R.id.fragmentContainer, fragments);
        tabHelper.switchTab(Tab.HOME_PAGE);
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }
}
