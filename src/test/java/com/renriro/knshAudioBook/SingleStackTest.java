/*
 * Checks the app's single-stack screen along three paths: a web page's link opened through the
 * JavaScript bridge, the login screen's local and member-center logins and its guest start, and
 * the player's playlist button reopening the playing book. Each case starts an activity, then uses
 * Launch.next to build the one the previous screen started last, and checks the fragment on top of
 * it.
 */
package com.renriro.knshAudioBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.renriro.knshAudioBook.activity.BottomNavigationActivity;
import com.renriro.knshAudioBook.activity.PlayerActivity;
import com.renriro.knshAudioBook.activity.SingleStackActivity;
import com.renriro.knshAudioBook.datatypes.FragmentType;
import com.renriro.knshAudioBook.datatypes.IssueKind;
import com.renriro.knshAudioBook.fragment.JsToNative;
import com.renriro.knshAudioBook.fragment.LoginFragment;
import com.renriro.knshAudioBook.fragment.MagazineFragment;
import com.renriro.knshAudioBook.fragment.WebViewFragment;
import com.renriro.knshAudioBook.modelv2.AudioBook;
import com.renriro.knshAudioBook.user.UserInfo;

import org.junit.Test;

import stubhost.Launch;

public class SingleStackTest extends AppTest {

    @Test
    public void aPageOpensALinkInTheSingleStackScreen() {
        BottomNavigationActivity main = launch();
        openTab(main, R.id.navigation_category);
        String url = Launch.server().baseUrl() + "/pages/news1.html";
        // The page's JavaScript `app` bridge is called directly, as the page's script would call
        // it.
        app(page(main)).startActivityWithUrl(FragmentType.WEBVIEW, url);
        // A condition that is always true runs the main looper once, which is enough to deliver
        // the start request.
        Launch.idleUntil(() -> true);

        SingleStackActivity single = (SingleStackActivity) Launch.next(main);
        WebView webView = top(single).getView().findViewById(R.id.web_view);
        // The shadow WebView records the last URL it was asked to load, so the check needs no page
        // rendering.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void theLoginScreenStartsAGuestOrOpensTheLoginPage() {
        BottomNavigationActivity main = launch();
        openTab(main, R.id.navigation_membership);
        app(page(main)).startActivity(FragmentType.LOGIN);
        Launch.idleUntil(() -> true);
        SingleStackActivity login = (SingleStackActivity) Launch.next(main);
        assertTrue(top(login) instanceof LoginFragment);

        // With the server's login method at "Local", the login button opens the web login page
        // loginMenu.html.
        top(login).getView().findViewById(R.id.user_login).performClick();
        Launch.idleUntil(() -> top(login) instanceof WebViewFragment);
        assertEquals("loginMenu.html", top(login).getArguments().getString("page"));
        login.onBackPressed();
        // The view is awaited as well, because the returning LoginFragment rebuilds it before the
        // button can be found again.
        Launch.idleUntil(() -> top(login) instanceof LoginFragment && top(login).getView() != null);

        // With the member center's login method, its remote login page logs the member in through the bridge.
        Launch.server().setLoginMethod("MemberCenter");
        try {
            top(login).getView().findViewById(R.id.user_login).performClick();
            Launch.idleUntil(() -> top(login) instanceof WebViewFragment);
        } finally {
            // Restoring "Local" in finally keeps later tests on the default login method even if
            // opening the page fails.
            Launch.server().setLoginMethod("Local");
        }
        // A successful login callback sent to the web page makes the member the current user and
        // returns to the login screen.
        send(page(login), "login_callback", "{\"status\":true,\"email\":\"reader@example.com\",\"uuid\":\"uuid-reader-0001\",\"message\":\"\"}");
        Launch.idleUntil(() -> top(login) instanceof LoginFragment && top(login).getView() != null);
        assertEquals("reader@example.com", UserInfo.getInstance().getEmail());
        assertFalse(UserInfo.getInstance().getGuest());

        // Starting to listen opens the main screen, finishes the login screen and turns the user
        // into a guest, even right after a member login.
        top(login).getView().findViewById(R.id.start_listen).performClick();
        assertTrue(Launch.next(login) instanceof BottomNavigationActivity);
        assertTrue(login.isFinishing());
        assertEquals("Guest", UserInfo.getInstance().getEmail());
        assertTrue(UserInfo.getInstance().getGuest());
    }

    @Test
    public void thePlayerReopensTheBookWhoseTrackThenPlays() {
        BottomNavigationActivity main = launchAsMember("reader@example.com", "reader123");
        AudioBook book = IssuePageTest.book(IssueKind.暢銷排行, "A202405");
        main.playAudio(book, book.getItemList(IssueKind.暢銷排行, false), 0, "A202405-1");
        Launch.idleUntil(() -> true);
        // Tapping the mini player opens PlayerActivity.
        main.findViewById(R.id.mediaController).performClick();
        PlayerActivity player = (PlayerActivity) Launch.next(main);
        // The player's playlist button starts the single-stack screen on the book of the playing
        // track.
        player.findViewById(R.id.playlist).performClick();

        SingleStackActivity playbook = (SingleStackActivity) Launch.next(player);
        Launch.idleUntil(() -> top(playbook) instanceof MagazineFragment);
        assertEquals("A202405", ((TextView) playbook.findViewById(R.id.toolbarTitle)).getText());
        // The screen shows a close icon as its navigation icon, checked through the drawable's
        // resource id.
        assertEquals(R.drawable.icon_nav_close, shadowOf(((Toolbar) playbook.findViewById(R.id.toolbar)).getNavigationIcon()).getCreatedFromResId());
        RecyclerView tracks = playbook.findViewById(R.id.playlist);
        // The issue page lists a single track here, the only row that can be played.
        Launch.idleUntil(() -> tracks.getChildCount() == 1);
        tracks.getChildAt(0).performClick();
        // Playing from this screen closes it, back to the player.
        assertTrue(playbook.isFinishing());
    }

    /** The page's `app` bridge. */
    private static JsToNative app(WebViewFragment page) {
        // The bridge is read back from the shadow WebView under the name the page's scripts use,
        // "app".
        return (JsToNative) shadowOf((WebView) page.getView().findViewById(R.id.web_view)).getJavascriptInterface("app");
    }
}
