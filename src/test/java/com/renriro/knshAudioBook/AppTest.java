package com.renriro.knshAudioBook;

import static org.robolectric.Shadows.shadowOf;

import android.os.Parcel;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renriro.knshAudioBook.activity.BottomNavigationActivity;
import com.renriro.knshAudioBook.fragment.JsToNative;
import com.renriro.knshAudioBook.fragment.WebViewFragment;
import com.renriro.knshAudioBook.user.UserInfo;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubhost.Launch;

/**
 * Base of the job tests: launches the app as a user does and plays the host's part for local
 * pages (the WebView reports the page finished; the page's script calls the app bridge).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Runs what the test left on the main looper (Butterknife turns clicks back on from a posted
     * task, and a click as a test's last step would otherwise leave them off in the next tests)
     * until nothing of the app's is on the way, so that no late answer lands in the next test.
     */
    @After
    public void finishPostedWork() {
        Launch.settle();
    }

    /** Launches the app from StartActivity with a fresh guest profile. */
    protected static BottomNavigationActivity launch() {
        // UserInfo outlives a test in the same sandbox; a new install starts logged out.
        UserInfo.setContext(RuntimeEnvironment.getApplication());
        // Only a logged-in profile is reset; a guest profile is already as a new install leaves
        // it.
        if (UserInfo.getInstance().isLogin()) {
            UserInfo.getInstance().reset();
        }
        return Launch.start();
    }

    /** Launches the app and logs in on the member tab's pages with the given account. */
    protected static BottomNavigationActivity launchAsMember(String account, String pwd) {
        BottomNavigationActivity main = launch();
        openLogin(main);
        send(page(main), "login", "{\"account\":\"" + account + "\",\"pwd\":\"" + pwd + "\"}");
        // Logged in once UserInfo says so and the login page has left the top.
        Launch.idleUntil(() -> UserInfo.getInstance().isLogin() && !(top(main) instanceof WebViewFragment
                && "loginMenu.html".equals(top(main).getArguments().getString("page"))));
        return main;
    }

    /** From the member tab's page to the login page, as its 登入 button does. */
    protected static void openLogin(BottomNavigationActivity main) {
        openTab(main, R.id.navigation_membership);
        send(page(main), "goToLogin", "{}");
        Launch.idleUntil(() -> "loginMenu.html".equals(top(main).getArguments().getString("page")));
    }

    protected static void openTab(BottomNavigationActivity main, int itemId) {
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        navigation.setSelectedItemId(itemId);
        Launch.idleUntil(() -> true);
    }

    /** The fragment on top of the activity's shown stack. */
    protected static Fragment top(FragmentActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Tab screens use fragmentContainer and single-stack screens use singleStackFrameLayout;
        // the tab container is tried first.
        return fragment != null ? fragment
                : activity.getSupportFragmentManager().findFragmentById(R.id.singleStackFrameLayout);
    }

    /**
     * Puts on top the top screen as the system recreates it after the process was ended: a new
     * instance from the fragment factory with the arguments that a Parcel kept.
     */
    protected static Fragment recreateTop(BottomNavigationActivity main) {
        Fragment old = top(main);
        Parcel parcel = Parcel.obtain();
        // The arguments go through a Parcel, so the test only keeps what survives that, as after a
        // process end.
        parcel.writeBundle(old.getArguments());
        // Reading starts where writing started; without this readBundle reads past the written
        // data.
        parcel.setDataPosition(0);
        Fragment fragment = main.getSupportFragmentManager().getFragmentFactory()
                .instantiate(old.getClass().getClassLoader(), old.getClass().getName());
        fragment.setArguments(parcel.readBundle(old.getClass().getClassLoader()));
        parcel.recycle();
        main.pushFragment(fragment);
        // Waits for the view as well, so callers can look up views in it at once.
        Launch.idleUntil(() -> top(main) == fragment && fragment.getView() != null);
        return fragment;
    }

    /** The local page on top, once the WebView has reported it finished, as it would on a device. */
    protected static WebViewFragment page(FragmentActivity activity) {
        WebViewFragment fragment = (WebViewFragment) top(activity);
        WebView webView = fragment.getView().findViewById(R.id.web_view);
        // Robolectric's WebView loads nothing, so the client hears of the finished page only from
        // this call.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        Launch.idleUntil(() -> true);
        return fragment;
    }

    /** What the page's script does: app.webCallback(action, JSON.stringify({payload: ...})). */
    protected static void send(WebViewFragment fragment, String action, String payload) {
        WebView webView = fragment.getView().findViewById(R.id.web_view);
        JsToNative app = (JsToNative) shadowOf(webView).getJavascriptInterface("app");
        // Wrapped as the page's script wraps it, so payload must already be valid JSON.
        app.webCallback(action, "{\"payload\":" + payload + "}");
        Launch.idleUntil(() -> true);
    }

    /** The last data the app handed to the page (its updateData/updateCacheData call). */
    protected static String lastScript(WebViewFragment fragment) {
        WebView webView = fragment.getView().findViewById(R.id.web_view);
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        // Falls back to the last loaded URL when nothing was evaluated, so data handed over
        // through loadUrl is seen too.
        return script != null ? script : shadowOf(webView).getLastLoadedUrl();
    }
}
