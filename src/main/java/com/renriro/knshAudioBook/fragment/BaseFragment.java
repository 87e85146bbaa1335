/*
 * Base for the app's fragments. It keeps the view unbinder, the host activity as a
 * FragmentNavigation when the host implements it, and a progress HUD. setTitle and
 * generateSingleStackIntent both go through BaseActivity. isLoginWithPresentAndCallback answers at
 * once when a user is logged in and otherwise asks the API which login page to push.
 * updateMemberPrivileges refreshes and saves the cached privileges for non-guest users, and
 * handleWebCallBack does nothing until a subclass overrides it.
 */
package com.renriro.knshAudioBook.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import butterknife.Unbinder;

import com.renriro.knshAudioBook.activity.BaseActivity;
import com.renriro.knshAudioBook.callback.LoginStatusCallback;
import com.renriro.knshAudioBook.callback.StatusCallback;
import com.renriro.knshAudioBook.datatypes.FragmentType;
import com.renriro.knshAudioBook.internet.ApiCallback;
import com.renriro.knshAudioBook.internet.ApiError;
import com.renriro.knshAudioBook.internet.ApiRequest;
import com.renriro.knshAudioBook.internet.FailureHandler;
import com.renriro.knshAudioBook.modelv2.LoginMethod;
import com.renriro.knshAudioBook.modelv2.MemberPrivileges;
import com.renriro.knshAudioBook.user.UserInfo;
import com.renriro.knshAudioBook.utils.Tab;
import com.kaopiz.kprogresshud.KProgressHUD;

import org.json.JSONObject;

public class BaseFragment extends Fragment {

    Unbinder unbinder;
    /**
     * Operations the host activity offers for pushing and popping fragments and switching tabs;
     * onAttach picks them up.
     */
    public interface FragmentNavigation{
        void pushFragment(Fragment fragment);
        void popFragment();
        void reloadToFirstFragment(Fragment fragment);
        void popToFirst();
        void popAnotherTabToFirst(Tab selectedTab);
        Tab getSelectTab();
    }
    FragmentNavigation fragmentNavigation;
    KProgressHUD hud = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The login helpers below call pushFragment on this field, so they need a host that
        // implements FragmentNavigation.
        if(context instanceof FragmentNavigation)
            fragmentNavigation = ((FragmentNavigation) context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Each call builds and shows a new HUD and overwrites hud, so call hiddenProgressHUD before
     * showing another; setCancellable lets the user dismiss it with back.
     */
    public void showProgressHUD(){
        // label 轉圈圈下方的字
        // details label 底下有一個框的字
        hud = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("")
                .setDetailsLabel("")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }

    public void hiddenProgressHUD(){
        if(hud != null){
            // Clearing hud makes repeated calls do nothing.
            hud.dismiss();
            hud = null;
        }
    }

    protected void setTitle(String title){

        // Titles are applied only when the host is a BaseActivity; other hosts ignore them.
        if(getActivity() instanceof BaseActivity){
            ((BaseActivity)getActivity()).setToolbarTitle(title);
        }
    }

    @Override
    public void onDestroyView() {
        // Subclasses that never store an unbinder skip this step.
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    protected Intent generateSingleStackIntent(FragmentType type, Bundle bundle){
        // The cast is unchecked, so this needs a BaseActivity host.
        return ((BaseActivity)getActivity()).generateSingleStackIntent(type,bundle);
    }


    /*
     非同步檢查是否要求登入（無論什麼方法）
     或是已登入 -> 繼續動作
     */
    public boolean isLoginWithPresentAndCallback(LoginStatusCallback callback){
        String tag = "wei web";

        // When logged in, this returns true at once and never calls callback.
        if( UserInfo.getInstance().isLogin()){

            return true;
        }

        // Otherwise callback is handed to the pushed WebViewFragment, and the page choice arrives
        // later from this request.
        ApiRequest.getInstance(getContext()).loginMethod(new ApiCallback(){
            // 外部登入 = k9
            @Override
            public void loginMethod(LoginMethod login) {
                super.loginMethod(login);

                // Only the method string "MemberCenter" pushes the guest-login page; any other
                // value shows the bundled loginMenu.html.
                if(login.getMethod().equals("MemberCenter")) {
                    fragmentNavigation.pushFragment(WebViewFragment.newInstance(WebViewFragment.GUEST_LOGIN_PAGE, callback));
                } else {
                    fragmentNavigation.pushFragment(WebViewFragment.newLocalWebInstance("loginMenu.html",callback));
                }
            }
        },new FailureHandler(getContext()){
            @Override
            public void handleNormalError(ApiError error) {
                try {
                    // An API error also falls back to loginMenu.html, but only when error.code and
                    // error.message parse; otherwise the exception is swallowed and no page is
                    // pushed.
                    JSONObject jsonObject = error.getResponse().getJSONObject("error");
                    int code = jsonObject.getInt("code");
                    String message = jsonObject.getString("message");
                    Log.d(tag, "api code=" + code);
                    fragmentNavigation.pushFragment(WebViewFragment.newLocalWebInstance("loginMenu.html",callback));

                }catch (Exception e){

                }
            }
        });//end loginMethod(


        // false tells the caller to wait for callback rather than continue now.
        return false;
    }

    void updateMemberPrivileges(){
        updateMemberPrivileges(null);
    }

    void updateMemberPrivileges(final StatusCallback callback){
        String tag = "wei web";

        // Guests skip the request entirely, and then callback is never called.
        if( !UserInfo.getInstance().getGuest()) {
            ApiRequest.getInstance(getContext()).memberPrivileges(new ApiCallback(){
                @Override
                public void memberPrivileges(MemberPrivileges memberPrivileges) {
                    super.memberPrivileges(memberPrivileges);

                    // A null payload leaves the stored privileges untouched but still reports
                    // success.
                    if(memberPrivileges != null){
                        UserInfo.getInstance().updateMemberPrivileges(memberPrivileges);
                        // save follows the update, so the stored copy matches the new privileges.
                        UserInfo.getInstance().save();
                    }

                    if(callback != null){
                        callback.processStatus(true);
                    }
                }
            },new FailureHandler(getContext()){
                @Override
                public void handleNormalError(ApiError error) {
                    // On failure the callback is told so, and callers go on.
                    try {
                        JSONObject jsonObject = error.getResponse().getJSONObject("error");
                        int code = jsonObject.getInt("code");
                        String message = jsonObject.getString("message");
                        Log.d(tag, "api code=" + code);

                    }catch (Exception e){

                    }
                    if(callback != null){
                        callback.processStatus(false);
                    }
                }
            });//end memberPrivileges(
        }
    }

    // 網頁回傳資料接受方法，由子類別實作
    public void handleWebCallBack(String action, JSONObject param) throws Exception{
        return;
    }
}
