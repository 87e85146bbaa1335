/*
 * Receives calls from script in a WebView and turns them into fragment and activity actions. These
 * set the title, push a WebViewFragment for a url, pop back, start a single-stack activity with or
 * without a url, hand a JSON callback to the fragment, or finish the activity. Every action goes
 * through post, so the page check and the main-thread rule apply to each one.
 */
package com.renriro.knshAudioBook.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.renriro.knshAudioBook.R;
import com.renriro.knshAudioBook.activity.BaseActivity;
import com.renriro.knshAudioBook.datatypes.FragmentType;

import org.json.JSONObject;

/**
 * Bridge exposed to page script. Script calls come in on a background thread, so each action that
 * touches UI or navigation is posted to the main looper, and runs there only while the web view
 * shows one of the app's own pages (WebViewFragment.isAppPage); any other page can't drive the app.
 */
public class JsToNative {
    private BaseFragment baseFragment;
    private BaseActivity baseActivity ;
    private Handler mainHandler ;
    JsToNative(BaseFragment baseFragment , BaseActivity baseActivity)
    {
        this.baseFragment = baseFragment ;
        this.baseActivity = baseActivity ;
        mainHandler = new Handler(baseActivity.getMainLooper());
    }
    /**
     * The page check runs when the posted action runs, not when the call arrives, so a page that
     * navigated in between is judged by its new url. If the fragment has no view (getView is
     * null), the action is dropped.
     */
    private void post(Runnable action) {
        mainHandler.post(() -> {
            WebView webView = baseFragment.getView() == null ? null : baseFragment.getView().findViewById(R.id.web_view);
            if (webView != null && WebViewFragment.isAppPage(webView.getUrl())) {
                action.run();
            }
        });
    }
    @JavascriptInterface
    public void setTitle(String title) {
        post(() -> {
            baseFragment.setTitle(title);
        });
    }
    @JavascriptInterface
    public void pushByUrl(String url) {
        post(() -> {
            baseFragment.fragmentNavigation.pushFragment(WebViewFragment.newInstance(url));
        });
    }
    @JavascriptInterface
    public void popBack() {
        post(() -> {
            baseFragment.fragmentNavigation.popFragment();
        });
    }
    @JavascriptInterface
    public void startActivity(FragmentType fragmentType) {
        post(() -> {
            baseActivity.startActivity(baseFragment.generateSingleStackIntent(fragmentType,null));
        });
    }
    /**
     * The JSON text is parsed on the calling thread. Malformed text throws, the error is printed,
     * and nothing is posted. Errors from handleWebCallBack are caught separately inside the posted
     * action, so they don't escape on the main thread.
     */
    @JavascriptInterface
    public void webCallback (String callSource,String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            post(() -> {
                try {
                    baseFragment.handleWebCallBack(callSource,jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @JavascriptInterface
    public void startActivityWithUrl(FragmentType fragmentType,String url) {
        post(() -> {
            // The url reaches the started activity under the key "url", in the bundle passed to
            // generateSingleStackIntent.
            Bundle bundle = new Bundle();
            bundle.putString("url" , url);
            Intent intent = baseFragment.generateSingleStackIntent(fragmentType,bundle);
            baseActivity.startActivity(intent);
        });


    }
    //easy way to finish activity
    @JavascriptInterface
    public void finishActivity()
    {
        // Finishes the host activity as a whole, not only this fragment.
        post(() -> {
            baseActivity.finish();
        });
    }


}
