/*
 * Start screen with two paths. The listen button turns UserInfo into a guest, opens
 * BottomNavigationActivity and finishes the current activity. The login button asks ApiRequest
 * which login method to use, then pushes the remote login page for "MemberCenter" or the bundled
 * loginMenu.html for anything else. The same local page is pushed when the request fails with an
 * error body that has a readable code and message.
 */
package com.renriro.knshAudioBook.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renriro.knshAudioBook.R;
import com.renriro.knshAudioBook.activity.BottomNavigationActivity;
import com.renriro.knshAudioBook.internet.ApiCallback;
import com.renriro.knshAudioBook.internet.ApiError;
import com.renriro.knshAudioBook.internet.ApiRequest;
import com.renriro.knshAudioBook.internet.FailureHandler;
import com.renriro.knshAudioBook.modelv2.LoginMethod;
import com.renriro.knshAudioBook.user.UserInfo;

import org.json.JSONObject;

public class LoginFragment extends BaseFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("");
    }

    @OnClick(R.id.start_listen)
    void startListen() {
        UserInfo.getInstance().reset();
        UserInfo.getInstance().setGuest(true);
        UserInfo.getInstance().setEmail("Guest");
        startActivity(new Intent(getActivity(), BottomNavigationActivity.class));
        // Finishing removes this activity from the back stack, so Back from the new screen does
        // not return here.
        getActivity().finish();
    }

    @OnClick(R.id.user_login)
    void userLogin() {
        ApiRequest.getInstance(getContext()).loginMethod(new ApiCallback() {
            @Override
            public void loginMethod(LoginMethod loginMethod) {
                super.loginMethod(loginMethod);

                // Any method other than exactly "MemberCenter" falls back to the local menu page.
                if(loginMethod.getMethod().equals("MemberCenter")) {
                    fragmentNavigation.pushFragment(WebViewFragment.newInstance(WebViewFragment.USER_LOGIN_PAGE));
                }
                else {
                    fragmentNavigation.pushFragment(WebViewFragment.newLocalWebInstance("loginMenu.html"));
                }
            }
        }, new FailureHandler(getContext()) {
            @Override
            public void handleNormalError(ApiError e) {
                // The code and message are read from the response's "error" object. If the body
                // lacks that object or either field, the exception is swallowed and nothing is
                // pushed, so the user stays on this screen.
                try {
                    JSONObject result = e.getResponse().getJSONObject("error");
                    int code = result.getInt("code");
                    String message = result.getString("message");
                    Log.d("wei web", "api code="+code);
                    fragmentNavigation.pushFragment(WebViewFragment.newLocalWebInstance("loginMenu.html"));
                }
                catch (Exception exception) {
                }

            }
        });
    }
}
