/*
 * Robolectric tests of the main screen's start-up and restoration. A plain launch must leave a
 * guest user, the app name in the toolbar, a four-item bottom navigation with the home fragment on
 * top, and a running thread whose stack holds an ActionLogManager frame. A second test logs in as
 * a member, and a third checks that recreating the activity keeps the selected tab and its stack
 * of pages.
 */
package com.renriro.knshAudioBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renriro.knshAudioBook.activity.BottomNavigationActivity;
import com.renriro.knshAudioBook.fragment.HomePageFragment;
import com.renriro.knshAudioBook.fragment.WebViewFragment;
import com.renriro.knshAudioBook.service.logmanager.ActionLogManager;
import com.renriro.knshAudioBook.user.UserInfo;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import stubhost.Launch;

public class LaunchTest extends AppTest {
    @Test
    public void launchMakesAGuestAndOpensTheFourTabs() {
        BottomNavigationActivity main = launch();

        // Launch alone signs the user in as a guest whose email is the literal "Guest"; no login
        // step comes before these checks.
        assertTrue(UserInfo.getInstance().getGuest());
        assertEquals("Guest", UserInfo.getInstance().getEmail());
        assertEquals(main.getString(R.string.app_name), ((TextView) main.findViewById(R.id.toolbarTitle)).getText());
        Menu tabs = ((BottomNavigationView) main.findViewById(R.id.navigation)).getMenu();
        assertEquals(4, tabs.size());
        assertEquals("首頁", tabs.getItem(0).getTitle());
        assertEquals("會員", tabs.getItem(3).getTitle());
        assertTrue(top(main) instanceof HomePageFragment);
        // The action-log monitor thread runs.
        assertTrue(Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> frame.getClassName().startsWith(ActionLogManager.class.getName())));
    }

    @Test
    public void aMemberLogsInOnTheMemberTab() {
        BottomNavigationActivity main = launchAsMember("reader@example.com", "reader123");
        assertTrue(UserInfo.getInstance().isLogin());
    }

    @Test
    public void aRecreatedMainScreenKeepsItsTabsAndTheirStacks() {
        BottomNavigationActivity main = launch();
        // After openLogin the member tab should hold two pages, loginMenu.html over
        // memberInfo.html, which gives the restore something to rebuild.
        openLogin(main);

        // As on a rotation: the system saves the screen's state, destroys it and creates it again.
        ActivityController<BottomNavigationActivity> controller = ReflectionHelpers.getField(shadowOf(main), "controller");
        // The controller is read by reflection from the activity's shadow. recreate saves,
        // destroys and recreates through it and returns the new instance, which replaces main from
        // here on.
        BottomNavigationActivity again = controller.recreate().get();
        // A condition that is always true just lets queued main-looper work, such as restoring
        // fragments, run before the checks.
        Launch.idleUntil(() -> true);
        assertEquals(R.id.navigation_membership, ((BottomNavigationView) again.findViewById(R.id.navigation)).getSelectedItemId());
        assertTrue(top(again) instanceof WebViewFragment);
        assertEquals("loginMenu.html", top(again).getArguments().getString("page"));
        // Back on the restored screen must reach memberInfo.html, so the whole stack survived and
        // not just its top page.
        again.onBackPressed();
        Launch.idleUntil(() -> true);
        assertTrue(top(again) instanceof WebViewFragment);
        assertEquals("memberInfo.html", top(again).getArguments().getString("page"));
    }
}
