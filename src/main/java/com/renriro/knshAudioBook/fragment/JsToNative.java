package com.renriro.knshAudioBook.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.renriro.knshAudioBook.activity.BaseActivity;
import com.renriro.knshAudioBook.datatypes.FragmentType;

import org.json.JSONObject;

/**
 * Bridge exposed to page script. Script calls come in on a background thread, so each action that
 * touches UI or navigation is posted to the main looper.
 */
public class JsToNative {
    private BaseFragment baseFragment;
    private BaseActivity baseActivity ;
    private Handler mainHandler ;
    JsToNative(BaseFragment baseFragment , BaseActivity baseActivity)
    {
        this.baseFragment = baseFragment ;
        this.baseActivity = baseActivity ;
        // The handler is tied to the activity's main looper, so posted work runs on the UI thread.
        mainHandler = new Handler(baseActivity.getMainLooper());
    }
    @JavascriptInterface
    public void setTitle(String title) {
        mainHandler.post(() -> {
            baseFragment.setTitle(title);
        });
    }
    @JavascriptInterface
    public void pushByUrl(String url) {
        mainHandler.post(() -> {
            baseFragment.fragmentNavigation.pushFragment(WebViewFragment.newInstance(url));
        });
    }
    @JavascriptInterface
    public void popBack() {
        mainHandler.post(() -> {
            baseFragment.fragmentNavigation.popFragment();
        });
    }
    @JavascriptInterface
    public void startActivity(FragmentType fragmentType) {
        mainHandler.post(() -> {
            baseActivity.startActivity(baseFragment.generateSingleStackIntent(fragmentType,null));
        });
    }
    @JavascriptInterface
    public void webCallback (String callSource,String result) {
        try {
            // The JSON is parsed on the calling thread. Text that does not parse is logged and
            // dropped, and the callback is never posted.
            JSONObject jsonObject = new JSONObject(result);
            mainHandler.post(() -> {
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
        mainHandler.post(() -> {
            Bundle bundle = new Bundle();
            bundle.putString("url" , url);
            Intent intent = baseFragment.generateSingleStackIntent(fragmentType,bundle);
            // The page URL goes to the new activity in the bundle under the key "url".
            baseActivity.startActivity(intent);
        });


    }
    //easy way to finish activity
    @JavascriptInterface
    public void finishActivity()
    {
        mainHandler.post(() -> {
            baseActivity.finish();
        });
    }


}
