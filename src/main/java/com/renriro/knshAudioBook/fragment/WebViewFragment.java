/*
 * Hosts one WebView page per fragment instance and turns it into a native-backed screen: pages
 * call native code through a bridge registered as "app", and handleWebCallBack sends each named
 * action to validation, ApiRequest calls, dialogs, navigation or Play Billing work. Data goes back
 * through postDataToWebView and postCacheDataToWebView, which run the page functions updateData
 * and updateCacheData; MyWebViewClient.onPageFinished chooses what to send from the targetPage
 * name in the fragment arguments. Account state lives in the UserInfo singleton: login,
 * registration and binding write it and then refresh member privileges, which loadMemberInfo,
 * loadOrderList and the purchase list read. Purchases run in a fixed order: queryProductInfo
 * connects a BillingClient and fetches ProductDetails, purchase launches the flow, and
 * onPurchasesUpdated passes each purchase to handlePurchase, which records it on the server and
 * then acknowledges it.
 */
package com.renriro.knshAudioBook.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.renriro.knshAudioBook.R;
import com.renriro.knshAudioBook.activity.BaseActivity;
import com.renriro.knshAudioBook.callback.LoginStatusCallback;
import com.renriro.knshAudioBook.callback.StatusCallback;
import com.renriro.knshAudioBook.datatypes.FragmentType;
import com.renriro.knshAudioBook.internet.ApiCallback;
import com.renriro.knshAudioBook.internet.ApiError;
import com.renriro.knshAudioBook.internet.ApiRequest;
import com.renriro.knshAudioBook.internet.FailureHandler;
import com.renriro.knshAudioBook.model.BindKnshAccount;
import com.renriro.knshAudioBook.model.ChangePwd;
import com.renriro.knshAudioBook.model.CheckOrderAccount;
import com.renriro.knshAudioBook.model.Login;
import com.renriro.knshAudioBook.model.News;
import com.renriro.knshAudioBook.model.QueryProductName;
import com.renriro.knshAudioBook.model.RegisterUser;
import com.renriro.knshAudioBook.model.ResendPwd;
import com.renriro.knshAudioBook.model.UnBind;
import com.renriro.knshAudioBook.modelv2.LoginMethod;
import com.renriro.knshAudioBook.modelv2.MemberPrivileges;
import com.renriro.knshAudioBook.modelv2.SimpleStatus;
import com.renriro.knshAudioBook.user.UserInfo;
import com.renriro.knshAudioBook.utils.DialogHelper;
import com.renriro.knshAudioBook.utils.Tab;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.crashlytics.internal.model.ImmutableList;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PurchasesUpdatedListener because each BillingClient built here, in queryProductInfo
 * or in the restoreIAP action, passes this fragment to setListener, so billing flow results arrive
 * in onPurchasesUpdated.
 */
public class WebViewFragment extends BaseFragment implements PurchasesUpdatedListener {

    /**
     * Bound by ButterKnife in onCreateView and null before that, which is why postDataToWebView,
     * postCacheDataToWebView and onSaveInstanceState check it before use.
     */
    @BindView(R.id.web_view)
    WebView webView;
    /**
     * Page name from the "page" argument, set in onViewCreated only when there is no saved state.
     * Instances made by newInstance(url) have no "page" key, so it becomes null; onResume and
     * onPageFinished therefore test for null before comparing.
     */
    String targetPage = "";
    /**
     * The spinner currently shown. hiddenProgressHUD dismisses it and sets it back to null, so a
     * second hide call does nothing.
     */
    KProgressHUD hud = null;

    /**
     * Created on first use by queryProductInfo and replaced by the restoreIAP action;
     * acknowledgePurchase also uses it, so a purchase can only be acknowledged after one of those
     * paths has built it.
     */
    private BillingClient billingClient;
    /**
     * The ProductDetails whose id matched the requested sku in the last product query; purchase
     * treats null as "not ready yet" and shows an alert instead of launching billing.
     */
    private ProductDetails targetSkuDetails;

    /**
     * Static, so every WebViewFragment shares it and entries outlive the fragment that stored
     * them. Keys are page names such as "register.html": the gotoRule action stores a payload,
     * onPageFinished replays it to the page with that name, and goToRegister removes it to give a
     * fresh form.
     */
    private static HashMap<String,JSONObject> cacheData = new HashMap<String,JSONObject>();
    /**
     * Set only by the factory overloads that take a callback, and kept in a field rather than the
     * argument bundle, so it is not restored if the fragment is recreated. goToLogin passes it on
     * to the login page it opens, and login calls it with true after privileges are refreshed.
     */
    private LoginStatusCallback loginStatusCallback;
    private boolean mShouldPause;

    /**
     * The app's own pages, the only ones that may use the app bridge: bundled, the member center's,
     * and its login page on the hosts that BaseFragment.isLoginWithPresentAndCallback and
     * LoginFragment.userLogin open.
     */
    static final String LOCAL_PAGES = "file:///android_asset/knsh/";
    /**
     * Prefix of the remote member-center pages; the changePwd action appends "toChangePwd" and
     * goToLogin appends "login" to build full page addresses.
     */
    static final String MEMBER_CENTER_PAGES = "https://service.example/api/audiobook/v2/k9Center/";
    static final String GUEST_LOGIN_PAGE = "https://audio.example/api/audiobook/v2/k9Center/login";
    static final String USER_LOGIN_PAGE = "https://member-center.example/api/audiobook/v2/k9Center/login";
    /**
     * Link prefixes checked in MyWebViewClient.shouldOverrideUrlLoading; a matching link does not
     * load in the WebView but goes to an external ACTION_VIEW intent.
     */
    private final String FACEBOOK_URL = "https://www.facebook.com/";
    private final String LINE_URL = "https://lin.ee/";
    private final String YOUTUBE_URL = "https://www.youtube.com/";
    /**
     * Replaces any earlier entry for the same page name, so only the latest payload per page is
     * kept.
     */
    public static void setCacheData(String pageName,JSONObject param){
        cacheData.put(pageName,param);
    }

    /**
     * Returns null when nothing is cached for the page; onPageFinished uses that to skip the
     * updateCacheData call.
     */
    public static JSONObject getCacheData(String pageName){
        return cacheData.get(pageName);
    }

    /**
     * Returns the removed payload, or null if the page had none.
     */
    public static JSONObject removeCacheData(String pageName){
        return cacheData.remove(pageName);
    }

    /**
     * Prefix test against the four app page constants; null gives false. A bundled page name
     * appended to LOCAL_PAGES matches, and so does any path under MEMBER_CENTER_PAGES, because
     * only the start of the string is compared.
     */
    static boolean isAppPage(String url) {
        return url != null && (url.startsWith(LOCAL_PAGES) || url.startsWith(MEMBER_CENTER_PAGES)
                || url.startsWith(GUEST_LOGIN_PAGE) || url.startsWith(USER_LOGIN_PAGE));
    }

    /**
     * The bundle carries only "url" and no "page", so the resulting fragment has a null targetPage
     * and onPageFinished posts no page-specific data to it.
     */
    public static WebViewFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(bundle);
        return webViewFragment;
    }

    /**
     * The callback goes into a field, not the bundle, so it survives only while this fragment
     * object lives.
     */
    public static WebViewFragment newInstance(String url, LoginStatusCallback callback) {
        WebViewFragment webViewFragment = newInstance(url);
        webViewFragment.loginStatusCallback = callback;
        return webViewFragment;
    }

    /**
     * Builds both the load address and the page key from one name: "news.html" becomes LOCAL_PAGES
     * followed by "news.html" as "url" and "news.html" as "page", and that page key later makes
     * onPageFinished call loadNews.
     */
    public static WebViewFragment newLocalWebInstance(String pageName) {
        String url = LOCAL_PAGES+pageName;
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("page",pageName);
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(bundle);
        return webViewFragment;
    }

    /**
     * Same as the one-argument version, plus the login callback that goToLogin and login use.
     */
    public static WebViewFragment newLocalWebInstance(String pageName,LoginStatusCallback callback) {
        WebViewFragment webViewFragment = newLocalWebInstance(pageName);
        webViewFragment.loginStatusCallback = callback;
        return webViewFragment;
    }

    /**
     * Binding must come before webViewInit, because webViewInit reads the bound webView; unbinder
     * is kept for BaseFragment to release.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        unbinder = ButterKnife.bind(this, view);
        webViewInit();
        return view;
    }

    /**
     * Either restores the WebView's saved history and page or loads the "url" argument for the
     * first time; restored instances do not reread the arguments.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            if (getArguments() != null) {
                String url = getArguments().getString("url");
                targetPage = getArguments().getString("page");
                webView.loadUrl(url);
            }
        }

    }

    /**
     * Rebuilds the member summary each time memberInfo.html comes back to the front, so changes
     * made on pages pushed above it, such as binding or a new subscription, show up without a
     * reload.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(targetPage!=null) {
            if (targetPage.equals("memberInfo.html")) {
                loadMemberInfo();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mShouldPause = false;
    }

    /**
     * Writes the WebView state into the same bundle that onViewCreated later passes to
     * restoreState.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (webView != null) {
            webView.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * JavaScript must be on for the bridge and the updateData calls to work; DOM storage gives
     * pages localStorage. The two file-access settings stop scripts in file-scheme pages from
     * reading other files or other origins. JsToNative receives both this fragment and the
     * activity, so the host activity must be a BaseActivity or the cast fails.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void webViewInit() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);//enable localStorage
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        JsToNative jsToNative = new JsToNative(this, (BaseActivity) getActivity());
        webView.addJavascriptInterface(jsToNative, "app");
        webView.setWebChromeClient(new WebChromeClient());
        // MyWebViewClient supplies the page-finished data loading and the external handling of the
        // three social link prefixes.
        webView.setWebViewClient(new MyWebViewClient());
    }

    /**
     * Starts the login screen as a new single-stack intent built by generateSingleStackIntent,
     * then finishes the current activity so the user cannot go back to it.
     */
    public void gobackToMainPage() {
        startActivity(generateSingleStackIntent(FragmentType.LOGIN, null));
        getActivity().finish();
    }

    /**
     * Plain alert whose only button ("確定") just closes the dialog; an empty title is passed by
     * most callers.
     */
    public void showAlert(String title,String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message).setTitle(title);
        builder.setPositiveButton("確定", (dialog, id) -> {
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Error dialogs are ordinary alerts with no title.
     */
    private void showErrorDialog(String message) {
        showAlert("",message);
    }

    /**
     * Each call builds a new HUD and stores it in hud, which hiddenProgressHUD later dismisses.
     */
    @Override
    public void showProgressHUD() {
        hud = createProgressHUD();
        hud.show();
    }

    /**
     * Indeterminate spinner with empty labels, dimming the screen by half; cancellable, so the
     * user can close it with back while a request is still running.
     */
    private KProgressHUD createProgressHUD() {
        return KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("")
                .setDetailsLabel("")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
    }

    @Override
    public void hiddenProgressHUD() {
        if (hud != null) {
            hud.dismiss();
            hud = null;
        }
    }

    /**
     * Builds the script text by inserting para unquoted, so para must already be a valid
     * JavaScript expression such as a JSON object or array; the page must define a global
     * updateData. The script result is only printed to standard output.
     */
    private void postDataToWebView(String para) {
        if (webView != null) {
            webView.evaluateJavascript("updateData(" + para + ")", System.out::println);
        }
    }

    /**
     * Same pattern as postDataToWebView, but calls the page's updateCacheData, which receives form
     * data saved in cacheData.
     */
    private void postCacheDataToWebView(String para) {
        if (webView != null) {
            webView.evaluateJavascript("updateCacheData(" + para + ")", System.out::println);
        }
    }

    /**
     * Sends the page a JSON object with isGuest, is_binding, is_subscribe, ver and name. For a
     * bound, subscribed member, name becomes the account name, then "(已綁定雜誌訂戶)", then
     * "<br/>歡樂聽資格:" and the end date, so the page must render name as HTML. Both flags start false
     * and are set true only in the member branch.
     */
    public void loadMemberInfo(){
        try {
            JSONObject json = new JSONObject();
            json.put("isGuest", UserInfo.getInstance().getGuest());
            json.put("is_binding",false);
            json.put("is_subscribe",false);

            // The version shown on the page is this fixed string, not a value read from the
            // package.
            String version = "2.2.1(27)";
            json.put("ver",version);
            // Guests get a fixed display name and keep both flags false; member privileges are not
            // read for them.
            if(UserInfo.getInstance().getGuest()== true){
                json.put("name","訪客");
                postDataToWebView(json.toString());
            }else{
                String accountInfo = UserInfo.getInstance().getName();
                // For members, getMemberPrivileges and getSubscribe must be non-null; any
                // exception is caught below and the page then receives no update.
                if(UserInfo.getInstance().getMemberPrivileges().getIsBindingPaperAccount()) {
                    accountInfo = accountInfo + "(已綁定雜誌訂戶)";
                    json.put("is_binding",true);
                }
                if(UserInfo.getInstance().getMemberPrivileges().getSubscribe().getIsSubscribe()){
                    accountInfo = accountInfo+"<br/>歡樂聽資格:"+UserInfo.getInstance().getMemberPrivileges().getSubscribe().showSubscribeEndDate();
                    json.put("is_subscribe",true);
                }else{
                    accountInfo = accountInfo+"<br/>歡樂聽資格:未訂閱或已過期";
                    json.put("is_subscribe",false);
                }

                json.put("name",accountInfo);
                postDataToWebView(json.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Groups the paper subscription items by their first letter and sends the groups to the page.
     * For items ["A12","C3","D1"] the page receives typeA ["A12"], typeB [], typeC ["C3"], typeE
     * []; "D1" starts with none of the four letters and is dropped.
     */
    public void loadOrderList(){
        try {
            JSONObject json = new JSONObject();

            JSONArray typeAArray = new JSONArray();
            JSONArray typeBArray = new JSONArray();
            JSONArray typeCArray = new JSONArray();
            JSONArray typeEArray = new JSONArray();

            // The arrays are added to the JSON before they are filled; JSONObject holds the same
            // array objects, so the later puts still appear in the posted text.
            json.put("typeA",typeAArray);
            json.put("typeB",typeBArray);
            json.put("typeC",typeCArray);
            json.put("typeE",typeEArray);

            List<String> items =  UserInfo.getInstance().getMemberPrivileges().getPaperSubscribeItem();
            for(String a:items){
                if(a.startsWith("A")){
                    typeAArray.put(a);
                }else if(a.startsWith("B")){
                    typeBArray.put(a);
                }else if(a.startsWith("C")){
                    typeCArray.put(a);
                }else if(a.startsWith("E")){
                    typeEArray.put(a);
                }
            }

            postDataToWebView(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the spinner, then hides it in both the success and failure callbacks; on success
     * Jackson serialises the News list to a JSON array passed to updateData.
     */
    public void loadNews(){
        Log.d("app web","loadNews");
        showProgressHUD();
        ApiRequest.getInstance(getContext()).getNews(new ApiCallback(){
            @Override
            public void getNews(List<News> news) {
                super.getNews(news);
                hiddenProgressHUD();
                Log.d("app web",news.toString());
                ObjectMapper mapper = new ObjectMapper();
                try {
                    String json = mapper.writeValueAsString(news);
                    postDataToWebView(json);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }

            }
        }, new FailureHandler(getContext()){
            // Expects the error response to hold an "error" object with "code" and "message"; if
            // it does not, the exception is swallowed and only the HUD hide has happened, with no
            // dialog.
            @Override
            public void handleNormalError(ApiError error) {
                hiddenProgressHUD();
                try {
                    JSONObject json = error.getResponse().getJSONObject("error");
                    int subCode = json.getInt("code");
                    String detail = json.getString("message");
                    Log.d("app web", "api code="+subCode);
                    showErrorDialog(detail);
                }catch(Exception e){

                }
            }
        });
    }

    /**
     * Confirmation dialog for the free trial; only the positive button calls enableFree1Month, and
     * isFromRegister is passed through unchanged.
     */
    private void forFree1Month(boolean isFromRegister){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("免費試用期權益，一組新註冊會員帳號僅限領一次。試用一旦開通，無法暫停或取消，亦不會自動續訂。試用期到期前，提前啟用年訂或月訂方案，年訂或月訂方案將自動延續。").setTitle("");
        builder.setPositiveButton("確認開通", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                enableFree1Month(isFromRegister);
            }
        });
        builder.setNegativeButton("晚點再說", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Requests the free trial and always shows the server message. On success it refreshes
     * privileges and then rebuilds the member summary. When opened from registration it pops to
     * the first fragment right away, whatever the status, without waiting for the refresh.
     */
    private void enableFree1Month(boolean isFromRegister){
        showProgressHUD();
        ApiRequest.getInstance(getContext()).freeEventRequest(new ApiCallback(){
            @Override
            public void freeEventResult(SimpleStatus simpleStatus){
                super.freeEventResult(simpleStatus);
                hiddenProgressHUD();
                showAlert("",simpleStatus.getMessage());
                if(simpleStatus.isStatus()){
                    updateMemberPrivileges((result)->{
                        loadMemberInfo();
                    });
                }

                if(isFromRegister) {
                    fragmentNavigation.popToFirst();
                }
            }

        }, new FailureHandler(getContext()) {
            // On failure the navigation stack is left as is, even when the trial was offered after
            // registration.
            @Override
            public void handleNormalError(ApiError error) {
                try {
                    hiddenProgressHUD();
                    JSONObject json = error.getResponse().getJSONObject("error");
                    int subCode = json.getInt("code");
                    String detail = json.getString("message");
                    Log.d("app web", "api code="+subCode);
                    showErrorDialog(detail);
                }catch(Exception e){

                }
            }
        });
    }

    /**
     * Type is "pwd" for account and password or "uuid" for the remote login callback, where the
     * uuid takes the password's place and is what gets stored by setPwd. On success the
     * credentials, name, member id and token go into UserInfo and are saved before privileges are
     * refreshed.
     */
    private void login(String type,String account,String pwd){
        showProgressHUD();
        ApiRequest.getInstance(getContext()).login(type,account, pwd, new ApiCallback() {
            @Override
            public void loginResult(Login loginResult) {
                super.loginResult(loginResult);
                hiddenProgressHUD();
                Log.d("app web", loginResult.describeContents()+"");
                UserInfo.getInstance().setGuest(false);
                UserInfo.getInstance().setEmail(account);
                UserInfo.getInstance().setPwd(pwd);
                UserInfo.getInstance().setName(loginResult.getName());
                UserInfo.getInstance().setKnshMemberId(loginResult.getKnshAccount());
                UserInfo.getInstance().setAccessToken(loginResult.getAccessToken());
                UserInfo.getInstance().save();
                // The account is also kept in the "my_app" preferences under last_login_account,
                // which onPageFinished reads to prefill loginMenu.html.
                SharedPreferences sharedPreferences= getActivity().getSharedPreferences("my_app", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=sharedPreferences.edit();
                editor.putString("last_login_account",account);
                // commit writes synchronously, so the value is on disk before the privilege
                // refresh starts.
                editor.commit();

                // The callback and the pop wait for the privilege refresh, so whoever asked for
                // login sees up-to-date privileges when loginStatus(true) arrives.
                updateMemberPrivileges((result)->{
                    if(loginStatusCallback!=null) {
                        loginStatusCallback.loginStatus(true);
                    }
                    fragmentNavigation.popFragment();
                });
            }
        }, new FailureHandler(getContext()) {
            @Override
            public void handleNormalError(ApiError error) {
                try {
                    hiddenProgressHUD();
                    JSONObject json = error.getResponse().getJSONObject("error");
                    int subCode = json.getInt("code");
                    String detail = json.getString("message");
                    Log.d("app web", "api code="+subCode);
                    showErrorDialog(detail);
                }catch(Exception e){

                }
            }
        });
    }

    /**
     * Shows the server message in every success callback but leaves the page only when the status
     * is true, so the user can correct the email or phone and try again.
     */
    private void resendPwd(String email,String tel){
        showProgressHUD();
        ApiRequest.getInstance(getContext()).resendPwd(email,tel, new ApiCallback() {
            @Override
            public void resendPwd(ResendPwd pwd) {
                super.resendPwd(pwd);
                hiddenProgressHUD();
                showAlert("",pwd.getMsg());
                if(pwd.isStatus()){
                    fragmentNavigation.popFragment();
                }
            }
        }, new FailureHandler(getContext()) {
            @Override
            public void handleNormalError(ApiError error) {
                try {
                    hiddenProgressHUD();
                    JSONObject json = error.getResponse().getJSONObject("error");
                    int subCode = json.getInt("code");
                    String detail = json.getString("message");
                    Log.d("app web", "api code="+subCode);
                    showErrorDialog(detail);
                }catch(Exception e){

                }
            }
        });
    }

    /**
     * On success stores the member id, phone and the returned order token in UserInfo, then opens
     * register.html; registerUser later sends that order token with the new account.
     */
    private void checkMemberId(String memberId,String tel){
        showProgressHUD();
        ApiRequest.getInstance(getContext()).checkMemberId(memberId, tel, new ApiCallback() {
            @Override
            public void checkMemberId(CheckOrderAccount account) {
                super.checkMemberId(account);
                hiddenProgressHUD();
                UserInfo.getInstance().setKnshMemberId(memberId);
                UserInfo.getInstance().setKnshMemberTel(tel);
                UserInfo.getInstance().setOrderToken(account.getOrderToken());
                fragmentNavigation.pushFragment(WebViewFragment.newLocalWebInstance("register.html"));
            }
        }, new FailureHandler(getContext()) {
            @Override
            public void handleNormalError(ApiError error) {
                try {
                    hiddenProgressHUD();
                    JSONObject json = error.getResponse().getJSONObject("error");
                    int subCode = json.getInt("code");
                    String detail = json.getString("message");
                    Log.d("app web", "api code="+subCode);
                    showErrorDialog(detail);
                }catch(Exception e){

                }
            }
        });
    }

    /**
     * The order token comes from UserInfo, where checkMemberId puts it. On success the new account
     * becomes the logged-in user with an empty member id, privileges are refreshed without
     * waiting, and the free-trial dialog is offered with isFromRegister true.
     */
    private void registerUser(String name,String email,String pwd,String phone,String account,String tel){
        try {
            showProgressHUD();
            ApiRequest.getInstance(getContext()).registerUser(name, email, pwd, phone, UserInfo.getInstance().getOrderToken(),account,tel, new ApiCallback() {
                @Override
                public void registerUser(RegisterUser user) {
                    super.registerUser(user);
                    hiddenProgressHUD();
                    UserInfo.getInstance().setContext(getContext());
                    UserInfo.getInstance().setGuest(false);
                    UserInfo.getInstance().setEmail(email);
                    UserInfo.getInstance().setPwd(pwd);
                    UserInfo.getInstance().setName(name);
                    UserInfo.getInstance().setKnshMemberId("");
                    UserInfo.getInstance().setAccessToken(user.getAccessToken());
                    UserInfo.getInstance().save();
                    updateMemberPrivileges();
                    forFree1Month(true);
                }
            }, new FailureHandler(getContext()) {
                @Override
                public void handleNormalError(ApiError error) {
                    try {
                        hiddenProgressHUD();
                        JSONObject json = error.getResponse().getJSONObject("error");
                        int subCode = json.getInt("code");
                        String detail = json.getString("message");
                        Log.d("app web", "api code="+subCode);
                        showErrorDialog(detail);
                    }catch(Exception e){

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the status is true, stores the account returned by the server rather than the typed
     * member id, plus the phone, and pops only after the privilege refresh finishes; a false
     * status shows the server message and stays on the page.
     */
    private void bindKnshAccount(String memberId,String tel){
        showProgressHUD();
        ApiRequest.getInstance(getContext()).bindKnshAccount(memberId, tel, new ApiCallback() {
            @Override
            public void bindKnshAccount(BindKnshAccount result) {
                super.bindKnshAccount(result);
                hiddenProgressHUD();
                if(result.isStatus()==true) {
                    UserInfo.getInstance().setKnshMemberId(result.getAccount());
                    UserInfo.getInstance().setKnshMemberTel(tel);
                    UserInfo.getInstance().save();
                    updateMemberPrivileges((isUpdate)->{
                        fragmentNavigation.popFragment();
                    });
                }else{
                    showErrorDialog(result.getMsg());
                }
            }
        }, new FailureHandler(getContext()) {
            @Override
            public void handleNormalError(ApiError error) {
                try {
                    hiddenProgressHUD();
                    JSONObject json = error.getResponse().getJSONObject("error");
                    int subCode = json.getInt("code");
                    String detail = json.getString("message");
                    Log.d("app web", "api code="+subCode);
                    showErrorDialog(detail);
                }catch(Exception e){

                }
            }
        });
    }

    /**
     * The server message is shown in both cases; only a successful change closes the page.
     */
    private void changePwd(String oldPwd,String newPwd){
        showProgressHUD();
        ApiRequest.getInstance(getContext()).changePwd(oldPwd, newPwd, new ApiCallback() {
            @Override
            public void changePwd(ChangePwd result) {
                super.changePwd(result);
                hiddenProgressHUD();
                if(result.isStatus()==true) {
                    showAlert("",result.getMsg());
                    fragmentNavigation.popFragment();
                }else{
                    showAlert("",result.getMsg());
                }
            }
        }, new FailureHandler(getContext()) {
            @Override
            public void handleNormalError(ApiError error) {
                try {
                    hiddenProgressHUD();
                    JSONObject json = error.getResponse().getJSONObject("error");
                    int subCode = json.getInt("code");
                    String detail = json.getString("message");
                    Log.d("app web", "api code="+subCode);
                    showErrorDialog(detail);
                }catch(Exception e){

                }
            }
        });
    }

    /**
     * A successful unbind shows the message and then logs out locally, sending the user to the
     * home tab as a guest.
     */
    private void unbind(){
        showProgressHUD();
        ApiRequest.getInstance(getContext()).unbind(new ApiCallback() {
            @Override
            public void unbind(UnBind result) {
                super.unbind(result);
                hiddenProgressHUD();
                if(result.isStatus()==true) {
                    showAlert("",result.getMsg());
                    logout();
                }else{
                    showAlert("",result.getMsg());
                }
            }
        }, new FailureHandler(getContext()) {
            @Override
            public void handleNormalError(ApiError error) {
                try {
                    hiddenProgressHUD();
                    JSONObject json = error.getResponse().getJSONObject("error");
                    int subCode = json.getInt("code");
                    String detail = json.getString("message");
                    Log.d("app web", "api code="+subCode);
                    showErrorDialog(detail);
                }catch(Exception e){

                }
            }
        });
    }

    /**
     * Guests get an alert and no request is made. For members the privileges are refreshed first,
     * because showOrderIssue.html reads getPaperSubscribeItem in loadOrderList; if the response is
     * null the page is still opened with the privileges already held.
     */
    private void fetchUserOrderAndShowData() {
        if (!UserInfo.getInstance().getGuest()) {
            showProgressHUD();
            ApiRequest.getInstance(getContext()).memberPrivileges(new ApiCallback() {
                @Override
                public void memberPrivileges(MemberPrivileges data) {
                    super.memberPrivileges(data);
                    if (data != null) {
                        UserInfo.getInstance().updateMemberPrivileges(data);
                        UserInfo.getInstance().save();
                    }
                    hiddenProgressHUD();
                    fragmentNavigation.pushFragment(WebViewFragment.newLocalWebInstance("showOrderIssue.html"));
                }
            }, new FailureHandler(getContext()) {
                @Override
                public void handleNormalError(ApiError error) {
                    try {
                        hiddenProgressHUD();
                        JSONObject json = error.getResponse().getJSONObject("error");
                        int subCode = json.getInt("code");
                        String detail = json.getString("message");
                        Log.d("app web", "api code=" + subCode);
                        showErrorDialog(detail);
                    } catch (Exception e) {

                    }
                }
            });
        }else{
            showAlert("","您目前為訪客身份，無法查詢訂閱期數");
        }
    }

    /**
     * The pushed page's onPageFinished branch fetches product names for the user's purchases.
     */
    private void showBuyItem(){
        fragmentNavigation.pushFragment(newLocalWebInstance("showBuyIssue.html"));
    }

    /**
     * Clears UserInfo, marks the user as guest with the email "Guest", and switches the host
     * activity to the home tab; the host must be a BaseActivity.
     */
    private void logout(){
        UserInfo.getInstance().reset();
        UserInfo.getInstance().setGuest(true);
        UserInfo.getInstance().setEmail("Guest");
        ((BaseActivity)getActivity()).switchTabToFirst(Tab.HOME_PAGE);
    }

    /**
     * A false status shows the server message and keeps the user logged in; a true status shows a
     * fixed notice and then logs out.
     */
    private void revokeAccount(){
        ApiRequest.getInstance(getContext()).revokeAccount(new ApiCallback() {
            @Override
            public void revokeAccountStatus(SimpleStatus status) {
                super.revokeAccountStatus(status);
                if(!status.isStatus()){
                    showAlert("",status.getMessage());
                    return;
                }
                showAlert("","已經收到您提出的註銷帳號需求，預計一週內會處理完畢！");
                logout();
            }
        }, new FailureHandler(getContext()) {
            @Override
            public void handleNormalError(ApiError error) {
                try {
                    hiddenProgressHUD();
                    JSONObject json = error.getResponse().getJSONObject("error");
                    int subCode = json.getInt("code");
                    String detail = json.getString("message");
                    Log.d("app web", "api code="+subCode);
                    showErrorDialog(detail);
                }catch(Exception e){

                }
            }
        });
    }

    /**
     * Records one purchase on the server with "NA" in the two middle fields; the success result is
     * ignored and failures are only logged, so the user sees nothing either way.
     */
    private void savePurchaseItem(String orderId,String sku,String purchaseToken){
        ApiRequest.getInstance(getContext()).savePurchaseItem(orderId, "NA", "NA", sku, purchaseToken, new ApiCallback() {
            @Override
            public void savePurchaseItemStatus(SimpleStatus status) {
                super.savePurchaseItemStatus(status);

            }
        }, new FailureHandler(getContext()) {
            @Override
            public void handleNormalError(ApiError error) {
                try {
                    JSONObject json = error.getResponse().getJSONObject("error");
                    int subCode = json.getInt("code");
                    String detail = json.getString("message");
                    Log.d("app web", "api code="+subCode);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Subscriptions always use the product id "1month", the same id handlePurchase checks to tell
     * a subscription from a one-time item.
     */
    private void subscribe() {
        String sku = "1month";
        queryProductInfo(BillingClient.ProductType.SUBS,sku);
    }

    /**
     * The first call builds the client with this fragment as listener and pending purchases
     * enabled, connects, and queries only if setup returns OK. Later calls reuse the existing
     * client and query directly.
     */
    private void queryProductInfo(String type,String sku){
        if(billingClient==null) {
            billingClient = BillingClient.newBuilder(getContext())
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        queryProductInfoFromIAB(type, sku);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }else{
            queryProductInfoFromIAB(type,sku);
        }
    }

    /**
     * Queries details for exactly one product. In the response, a product whose id equals sku
     * becomes targetSkuDetails; for subscriptions the purchase starts at once, while one-time
     * items only store the details.
     */
    private void queryProductInfoFromIAB(String type,String sku){
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(
                        ImmutableList.from(
                                QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(sku)
                                .setProductType(type)
                                .build()))
                .build();

        billingClient.queryProductDetailsAsync(
                params,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for(ProductDetails d:list){
                                if(sku.equals(d.getProductId())){
                                    targetSkuDetails = d;
                                    // "subs" is the string value of
                                    // BillingClient.ProductType.SUBS, so this branch is taken for
                                    // queries started by subscribe.
                                    if(type.equals("subs")) {
                                        purchase();
                                    }
                                    getActivity().runOnUiThread(()->{
                                    });
                                }
                            }
                        }
                    }
                }
        );

    }

    /**
     * Tags the purchase with the Base64 of the user's email bytes as the account id; for example
     * "abc" becomes "YWJj". A subscription with offer details uses the token of the first offer;
     * other products are sent without an offer token.
     */
    private void purchase(){
        if(targetSkuDetails==null){
            showAlert("","目前購買項目尚未準備就緒，請稍後再試");
        }else {
            String accountId = null;
            String email = UserInfo.getInstance().getEmail();
            // java.util.Base64 exists only from API 26, so older devices use android.util.Base64
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                accountId = Base64.getEncoder().encodeToString(email.getBytes());
            } else {
                accountId = new String(android.util.Base64.encode(email.getBytes(), android.util.Base64.DEFAULT));
            }
            BillingFlowParams billingFlowParams;
            if(BillingClient.ProductType.SUBS.equals(targetSkuDetails.getProductType())) {
                if(targetSkuDetails.getSubscriptionOfferDetails()!=null) {
                    billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(
                            ImmutableList.from(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(targetSkuDetails)
                                    .setOfferToken(targetSkuDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                                    .build()
                            ))
                    .setObfuscatedAccountId(accountId)
                    .build();
                }else{
                    billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(
                                    ImmutableList.from(
                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                    .setProductDetails(targetSkuDetails)
                                                    .build()
                                    ))
                            .setObfuscatedAccountId(accountId)
                            .build();
                }
            }else{
                billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(
                                ImmutableList.from(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(targetSkuDetails)
                                                .build()
                                ))
                        .setObfuscatedAccountId(accountId)
                        .build();
            }

// Launch the billing flow
            BillingResult billingResult = billingClient.launchBillingFlow(getActivity(), billingFlowParams);
            // Only the launch result is checked here; a successful launch reports its outcome
            // later through onPurchasesUpdated. An already-owned item gets a message by product
            // type, and any other code is shown as a number.
            if(billingResult.getResponseCode()!=BillingClient.BillingResponseCode.OK){
                if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
                    if(targetSkuDetails.getProductType().equals("inapp")){
                        showAlert("","您已經購買過此項目");
                    }else if(targetSkuDetails.getProductType().equals("subs")){
                        showAlert("","您已經訂閱此項目");
                    }

                }else {
                    showAlert("","支付錯誤：代碼 code ="+billingResult.getResponseCode());
                }
            }
        }
    }

    /**
     * A successful update logs each product and passes every purchase to handlePurchase. For an
     * already-owned subscription the server is told with order id "ITEM_ALREADY_OWNED" and token
     * "N/A"; an already-owned one-time item does nothing, and other response codes, such as a user
     * cancel, are not acted on.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                for(String sku:purchase.getProducts()){
                    Log.d("app","onPurchasesUpdated="+sku);
                }

                handlePurchase(purchase);
            }
        } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
            if(targetSkuDetails==null){
                return;
            }
            if(targetSkuDetails.getProductType().equals("inapp")){
            }else if(targetSkuDetails.getProductType().equals("subs")){
                saveSubscribe("ITEM_ALREADY_OWNED",targetSkuDetails.getProductId(),"N/A",null);
            }
        }else{
            int responseCode = billingResult.getResponseCode();
        }
    }

    /**
     * The server result arrives in savePurchaseItemStatus, the same callback used for one-time
     * items. After it, privileges are refreshed, the page is popped when this fragment's "page"
     * argument is subscribeHappyInfo.html, and then the callback gets true. This needs a "page"
     * argument, as newLocalWebInstance provides. On failure the error is only logged and the
     * callback is never called.
     */
    private void saveSubscribe(String orderId,String productId,String purchaseToken,StatusCallback callback){
        ApiRequest.getInstance(getContext()).saveSubscription(orderId, productId, purchaseToken, new ApiCallback() {
            @Override
            public void savePurchaseItemStatus(SimpleStatus status) {
                super.savePurchaseItemStatus(status);
                updateMemberPrivileges((t)->{
                    if(getArguments().getString("page").equals("subscribeHappyInfo.html")) {
                        fragmentNavigation.popFragment();
                    }
                    if(callback!=null) {
                        callback.processStatus(true);
                    }
                });

            }
        }, new FailureHandler(getContext()) {
            @Override
            public void handleNormalError(ApiError error) {
                try {
                    JSONObject json = error.getResponse().getJSONObject("error");
                    int subCode = json.getInt("code");
                    String detail = json.getString("message");
                    Log.d("app web", "api code="+subCode);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Only purchases in the PURCHASED state are handled, so pending ones wait for a later update.
     * A subscription is acknowledged only after the server has saved it; other items are saved and
     * acknowledged at once, without waiting. Only the first product id of each purchase is sent to
     * the server.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            for(String sku:purchase.getProducts()){
                Log.d("app","handlePurchase purchase item="+sku);
            }
            if(purchase.getProducts().contains("1month")) {
                saveSubscribe(purchase.getOrderId(),purchase.getProducts().get(0),purchase.getPurchaseToken(),(t)->{
                    acknowledgePurchase(purchase);
                });
            }else{
                savePurchaseItem(purchase.getOrderId(),purchase.getProducts().get(0),purchase.getPurchaseToken());
                acknowledgePurchase(purchase);
            }
        }
    }

    /**
     * Already-acknowledged purchases are skipped; the acknowledgement result is only logged.
     */
    private void acknowledgePurchase(Purchase purchase){
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    Log.d("app","onAcknowledgePurchaseResponse="+billingResult.getResponseCode());
                }
            });
        }
    }

    /**
     * actionName picks the case. Actions that need input read a "payload" object from para, and a
     * missing key throws JSONException out to the caller, since the method declares Exception.
     * Validation failures show an alert and return early, and unknown action names fall through
     * doing nothing.
     */
    @Override
    public void handleWebCallBack(String actionName, JSONObject para) throws Exception {
        Log.d("app web", "In webView " + actionName);
        switch (actionName) {
            case "login":
                JSONObject login;
                login = para.getJSONObject("payload");
                String account = login.getString("account");
                String pwd = login.getString("pwd");
                // The checks run in order and stop at the first failure, so an empty account is
                // reported before an empty password.
                if(account.length()==0) {
                    showAlert("","請輸入帳號");
                    return;
                }
                if(pwd.length()==0) {
                    showAlert("","請輸入密碼");
                    return;
                }
                login("pwd",account,pwd);
                break;
            case "changePwd":
                // The password-change form is a remote member-center page, not a bundled one, so
                // it opens with no page-specific data.
                fragmentNavigation.pushFragment(newInstance(MEMBER_CENTER_PAGES+"toChangePwd"));
                break;
            case "changePwdAction":
                JSONObject changePwd;
                changePwd = para.getJSONObject("payload");
                String oldPwd = changePwd.getString("oldPwd");
                String newPwd = changePwd.getString("pwd");
                String newPwd2 = changePwd.getString("pwd2");
                if(oldPwd.length()==0){
                    showAlert("","請輸入舊密碼");
                    return;
                }

                if(newPwd.length()==0){
                    showAlert("","請輸入密碼");
                    return;
                }

                // Only the length is checked, inclusive on both ends: 5 characters is rejected, 6
                // to 12 pass, 13 is rejected. The characters themselves are not checked.
                if(newPwd.length()<6||newPwd.length()>12){
                    showAlert("","請設定6~12位英數密碼");
                    return;
                }

                if(!newPwd.equals(newPwd2)){
                    showAlert("","您兩次輸入密碼不同，請確認");
                    return;
                }
                changePwd(oldPwd,newPwd);
                break;
            case "forgetPwd":
                // Password recovery opens outside the app through an ACTION_VIEW intent, so
                // whichever app handles the address shows it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://service.example/api/audiobook/v2/member/forgetPwd"));
                getContext().startActivity(intent);
                break;
            case "resendPwd":
                JSONObject resendPwd;
                resendPwd = para.getJSONObject("payload");
                String resendAccount = resendPwd.getString("email");
                String resendPhone = resendPwd.getString("tel");
                // Only the email is required; an empty phone is still sent to the server.
                if(resendAccount.length()==0) {
                    showAlert("","請輸入Email");
                    return;
                }
                resendPwd(resendAccount,resendPhone);
                break;
            case "gotoWebPage":
                JSONObject gotoWebpage;
                gotoWebpage = para.getJSONObject("payload");
                String link = gotoWebpage.getString("link");
                String openTo = gotoWebpage.getString("open_to");
                // Here the payload key is "open_to", while gotoDetail reads "openTo". "app" opens
                // the link in a new WebViewFragment with no page name, and any other value hands
                // it to an external ACTION_VIEW intent.
                if(openTo.equals("app")) {
                    fragmentNavigation.pushFragment(WebViewFragment.newInstance(link));
                }else{
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(i);
                }
                break;
            case "goToLogin":
                // The server chooses the login method: "MemberCenter" opens the remote login page,
                // anything else opens the bundled loginMenu.html. Both carry loginStatusCallback,
                // so the eventual login result still reaches whoever asked for it.
                ApiRequest.getInstance(getContext()).loginMethod(new ApiCallback(){
                    @Override
                    public void loginMethod(LoginMethod method) {
                        super.loginMethod(method);
                        if(method.getMethod().equals("MemberCenter")) {
                            fragmentNavigation.pushFragment(WebViewFragment.newInstance(MEMBER_CENTER_PAGES+"login",loginStatusCallback));
                        }else{
                            fragmentNavigation.pushFragment(WebViewFragment.newLocalWebInstance("loginMenu.html",loginStatusCallback));
                        }
                    }
                }, new FailureHandler(getContext()) {
                    @Override
                    public void handleNormalError(ApiError error) {
                        try {
                            JSONObject json = error.getResponse().getJSONObject("error");
                            int subCode = json.getInt("code");
                            String detail = json.getString("message");
                            Log.d("app web", "api code="+subCode);
                            // If the method request fails with a readable error, the bundled login
                            // menu is used as the fallback; if the error body cannot be parsed,
                            // nothing is opened.
                            fragmentNavigation.pushFragment(WebViewFragment.newLocalWebInstance("loginMenu.html",loginStatusCallback));
                        }catch(Exception e){

                        }

                    }
                });
                break;
            // Sent by the remote login page when it finishes. A true status logs in with type
            // "uuid" and the uuid as the secret, and a false one shows the page's message.
            case "login_callback":
                JSONObject gotoLogin;
                gotoLogin = para.getJSONObject("payload");
                String gotoLoginEmail = gotoLogin.getString("email");
                String gotoLoginMsg = gotoLogin.getString("message");
                String gotoLoginUuid = gotoLogin.getString("uuid");
                Boolean gotoLoginstatus = gotoLogin.getBoolean("status");
                if (gotoLoginstatus == true) {
                    login("uuid",gotoLoginEmail,gotoLoginUuid);
                } else {
                    showAlert("",gotoLoginMsg);
                }
                break;
            case "goToMemberCenter":
                fragmentNavigation.pushFragment(newLocalWebInstance("memberCenter.html"));
                break;
            case "goToSubscribeHappy":
                fragmentNavigation.pushFragment(newLocalWebInstance("subscribeHappyInfo.html"));
                break;
            case "bindKnshMember":
                // A member who is already bound sees the bound account number instead of the
                // binding form; non-null privileges are required here.
                if(UserInfo.getInstance().getMemberPrivileges().getIsBindingPaperAccount()) {
                    showAlert("","您已經綁定訂戶，編號為:"+UserInfo.getInstance().getMemberPrivileges().getBindingPaperAccount());
                }else{
                    fragmentNavigation.pushFragment(newLocalWebInstance("bindKnshAccount.html"));
                }
                break;
            case "bindKnshMemberAction":
                JSONObject bindKnshMemberActionObject;
                bindKnshMemberActionObject = para.getJSONObject("payload");
                String knshAccount = bindKnshMemberActionObject.getString("memberId");
                String knshAccountTel = bindKnshMemberActionObject.getString("tel");
                // Both the member number and the phone must be non-empty before the bind request
                // is sent.
                if(knshAccount.length()==0){
                    showAlert("","請輸入訂戶編號");
                    return;
                }

                if(knshAccountTel.length()==0){
                    showAlert("","請輸入電話號碼");
                    return;
                }

                bindKnshAccount(knshAccount,knshAccountTel);
                break;
            case "revokeAccount":
                // Revocation runs only after the user confirms; the negative button does nothing.
                DialogHelper.getDialog(getContext(),
                        "您確定要註銷帳號？ 提出申請後，預計一週內會註銷您的帳號，你的帳號一經註銷，將無法還原",
                         "確定",
                         (dialog,id)->{
                            revokeAccount();
                         },
                        "取消",
                         (dialog,id)->{

                        }
                ).show();

                break;
            case "subscribeHappy":
                subscribe();
                break;
            case "orderIssue":
                fetchUserOrderAndShowData();
                break;
            // Guests are stopped here because showBuyIssue.html reads the member's purchase list.
            case "iapItems":
                if(UserInfo.getInstance().getGuest()==true) {
                    showAlert("","請先登入再進行查詢");
                    return;
                }
                showBuyItem();
                break;
            case "firstLogin":
                fragmentNavigation.pushFragment(newLocalWebInstance("firstLogin.html"));
                break;
            case "goToRegister":
                // Clearing the cached register form first makes the new register page start empty
                // instead of getting an old draft through updateCacheData.
                removeCacheData("register.html");
                fragmentNavigation.pushFragment(newLocalWebInstance("register.html"));
                break;
            // Checks an existing subscriber before registration; both the member number and the
            // phone are required.
            case "checkMemberId":
                JSONObject orderObject;
                orderObject = para.getJSONObject("payload");
                String orderId = orderObject.getString("memberId");
                String orderTel = orderObject.getString("tel");


                if(orderId.length()==0){
                    showAlert("","請輸入訂戶編號");
                    return;
                }

                if(orderTel.length()==0){
                    showAlert("","請輸入電話號碼");
                    return;
                }
                checkMemberId(orderId,orderTel);
                break;
            case "gotoRule":
                JSONObject gotoRuleObject;
                gotoRuleObject = para.getJSONObject("payload");
                // When the payload names cache_page_name, the whole payload is stored under that
                // name. For example a register page sending "register.html" gets its fields back
                // through updateCacheData the next time a fragment for register.html finishes
                // loading.
                if(gotoRuleObject.has("cache_page_name")){
                    setCacheData(gotoRuleObject.getString("cache_page_name"),gotoRuleObject);
                }
                fragmentNavigation.pushFragment(WebViewFragment.newLocalWebInstance("privacyRule.html"));
                break;
            case "registerUser":
                JSONObject registerUserObject;
                // approve_rule and subscriber are optional keys that default to empty, which fails
                // the approval check and means "not a subscriber". All other fields must be
                // present or getString throws.
                String approveRule = "";
                String isOrder = "";
                registerUserObject = para.getJSONObject("payload");
                String name = registerUserObject.getString("name");
                String registerEmail = registerUserObject.getString("email");
                String registerPwd = registerUserObject.getString("pwd");
                String registerPwd2 = registerUserObject.getString("pwd2");
                String registerPhone = registerUserObject.getString("phone");
                String registerAccount = registerUserObject.getString("account");
                String registerTel = registerUserObject.getString("tel");

                if(registerUserObject.has("approve_rule")){
                    approveRule = registerUserObject.getString("approve_rule");
                }

                if(registerUserObject.has("subscriber")){
                    isOrder = registerUserObject.getString("subscriber");
                }

                // Order of checks: name, email present, email format, password present, password
                // length, passwords match, terms approved, phone, and then the subscriber fields;
                // the first failure's alert is the only one shown.
                if(name.length()==0) {
                    showAlert("","請輸入姓名");
                    return;
                }
                if(registerEmail.length()==0) {
                    showAlert("","請輸入Email");
                    return;
                }
                if(isValid(registerEmail) == false) {
                    showAlert("","請輸入正確的Email格式");
                    return;
                }
                if(registerPwd.length()==0) {
                    showAlert("","請輸入密碼");
                    return;
                }
                if(registerPwd.length()<6||registerPwd.length()>12){
                    showAlert("","請設定6~12位英數密碼");
                    return;
                }

                if(registerPwd.equals(registerPwd2)==false){
                    showAlert("","您兩次輸入密碼不同，請確認");
                    return;
                }

                if(!approveRule.equals("1")) {
                    showAlert("","請勾選同意使用者條款");
                    return;
                }

                if(registerPhone.length()==0) {
                    showAlert("","請輸入手機號碼");
                    return;
                }

                // Subscriber number and subscriber phone are required only when subscriber is "1".
                if(isOrder.equals("1")) {
                    if(registerAccount==null||registerAccount.length()==0){
                        showAlert("","請輸入訂戶編號");
                        return;
                    }
                    if(registerTel==null||registerTel.length()==0){
                        showAlert("","請輸入訂戶的電話檢核");
                        return;
                    }
                }

                // Non-subscribers are registered with empty account and phone so the server does
                // not link a paper subscription.
                if(isOrder.equals("1")){
                    registerUser(name,registerEmail,registerPwd,registerPhone,registerAccount,registerTel);
                }else{
                    registerUser(name,registerEmail,registerPwd,registerPhone,"","");
                }

                break;
            // Guests cannot restore purchases. After confirmation a new BillingClient replaces any
            // existing one, and when setup finishes two queries run side by side: one-time items
            // and subscriptions.
            case "restoreIAP":
                if(UserInfo.getInstance().getGuest()==true) {
                    showAlert("","請先登入再進行此動作");
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("是否要取回曾經購買的雜誌？").setTitle("");
                builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        WebViewFragment myself = WebViewFragment.this;
                        billingClient = BillingClient.newBuilder(getActivity())
                                .setListener(myself)
                                .enablePendingPurchases()
                                .build();

                        billingClient.startConnection(new BillingClientStateListener() {
                            @Override
                            public void onBillingSetupFinished(BillingResult billingResult) {
                                billingClient.queryPurchasesAsync(
                                        QueryPurchasesParams.newBuilder().setProductType(
                                                BillingClient.ProductType.INAPP).build(), (billingResult1, list) -> {
                                            // Each owned one-time item is sent to the server,
                                            // privileges are refreshed without waiting, and a
                                            // success alert is shown; the UI work is moved to the
                                            // main thread with runOnUiThread.
                                            if(billingResult1.getResponseCode()==BillingClient.BillingResponseCode.OK && null!=list){
                                                getActivity().runOnUiThread(()->{
                                                    for(Purchase purchase:list){
                                                        savePurchaseItem(purchase.getOrderId(),purchase.getProducts().get(0),purchase.getPurchaseToken());
                                                    }
                                                    updateMemberPrivileges();
                                                    showAlert("","已經取回您曾經購買的項目");
                                                });
                                            }else{
                                                getActivity().runOnUiThread(()->{
                                                    showAlert("","取回您的購買項目失敗");
                                                });
                                            }
                                });

                                billingClient.queryPurchasesAsync(
                                        QueryPurchasesParams.newBuilder().setProductType(
                                                BillingClient.ProductType.SUBS).build(), (billingResult1, list) -> {
                                    // Owned subscriptions are saved one by one with no callback,
                                    // so no message is shown for them and the refresh happens
                                    // inside saveSubscribe.
                                    if(billingResult1.getResponseCode()==BillingClient.BillingResponseCode.OK && null!=list){
                                        getActivity().runOnUiThread(()->{
                                            for(Purchase purchase:list){
                                                saveSubscribe(purchase.getOrderId(),purchase.getProducts().get(0),purchase.getPurchaseToken(),null);
                                            }
                                        });
                                    }

                                });

                            }

                            @Override
                            public void onBillingServiceDisconnected() {
                                showAlert("","查詢失敗，請稍後再試");
                            }
                        });
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            case "forFree1Month":
                // Guests are asked to log in or register first, because the trial is tied to a
                // member account.
                if(UserInfo.getInstance().getGuest()==true){
                    showAlert("","請先登入或註冊，開通歡樂聽免費試用一個月");
                    return;
                }
                forFree1Month(false);
                break;
            case "deleteDownloadFile":
                // Only files ending in ".mp3" directly in the app's internal files directory are
                // counted; subdirectories are not searched.
                FilenameFilter filter = new FilenameFilter() {
                    public boolean accept(File f, String name) {
                        return name.endsWith(".mp3");
                    }
                };
                File files[] = getContext().getFilesDir().listFiles(filter);
                long size = 0;
                // Only regular files add to the total size, while count is the number of all
                // matching entries.
                for(File f:files){
                    if(f.isFile()){
                        size+=f.length();
                    }
                }
                int count = files.length;
                DecimalFormat df = new DecimalFormat("0.0");
                // Bytes are turned into megabytes by dividing by 1024 twice and shown with one
                // decimal: 5,242,880 bytes shows as "5.0MB" and 1,572,864 bytes as "1.5MB".
                double sizeMB = (double)size/1024.0/1024.0;
                String sizeCount = df.format(sizeMB)+"MB";
                String message = "目前共下載 "+count+"個音檔\n總計大小為 "+sizeCount+"";
                DialogHelper.getDialog(
                     getContext(),
                     message,
                     "移除檔案",
                     (dialog1, which) -> {
                        // Files are deleted only after the user confirms; the result of each
                        // delete is not checked, so the message is not updated.
                        for(File f:files){
                            if(f.isFile()){
                                f.delete();
                            }
                        }
                     },
                     "取消",
                    (dialog1,which)->{
                         dialog1.cancel();
                    }
                ).show();
                break;
            case "unbind":
                // Guests have no device binding, so they get an alert and no dialog.
                if(UserInfo.getInstance().getGuest()) {
                    showAlert("","您目前為訪客身份，無需解除裝置綁定");
                    return;
                }
                AlertDialog.Builder unbindBuilder = new AlertDialog.Builder(getActivity());
                unbindBuilder.setMessage("解除裝置綁定將導致此帳號登出該設備，你確定要解除綁定？").setTitle("");
                unbindBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        unbind();
                    }
                });

                unbindBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

                AlertDialog unbindDialog = unbindBuilder.create();
                unbindDialog.show();
                break;
            case "logout":
                // Logout runs only after the user confirms.
                DialogHelper.getDialog(
                     getContext(),
                     "您確定要登出？",
                     "確定",
                     (d,w)->{
                         logout();
                     },
                     "取消",
                     (d,w)->{

                     }
                ).show();
                break;
            case "gotoDetail":
                JSONObject gotoDetailObject;
                gotoDetailObject = para.getJSONObject("payload");
                String popLink = gotoDetailObject.getString("link");
                String popOpenTo = gotoDetailObject.getString("openTo");
                // Same routing as gotoWebPage but with the payload key "openTo": "app" opens the
                // link in a new WebViewFragment, and anything else goes to an external intent.
                if(popOpenTo.equals("app")) {
                    fragmentNavigation.pushFragment(WebViewFragment.newInstance(popLink));
                }else{
                    Intent detailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(popLink));
                    startActivity(detailIntent);
                }
                break;
            case "notApproveRule":
                // Lets a page show the terms-approval alert without a native check.
                showAlert("","請勾選同意使用者條款");
                break;
        }
    }

    /**
     * Requires a full match of Patterns.EMAIL_ADDRESS, so trailing text after a valid address
     * fails; null gives false.
     */
    private boolean isValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Inner class so its callbacks can use the fragment's targetPage, webView helpers and
     * startActivity directly.
     */
    private class MyWebViewClient extends WebViewClient {


        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        /**
         * Sets the screen title from the document title, then sends page-specific data chosen by
         * the fragment's targetPage. It runs after every page load in this WebView, and targetPage
         * does not change, so the same data is sent whatever page has loaded.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            setTitle(view.getTitle());

            if(targetPage!=null) {
                if (targetPage.equals("news.html")) {
                    loadNews();
                } else if (targetPage.equals("memberInfo.html")) {
                    loadMemberInfo();
                } else if (targetPage.equals("showOrderIssue.html")) {
                    loadOrderList();
                } else if (targetPage.equals("loginMenu.html")) {
                    // Prefills the login menu with the last account saved by login; the default is
                    // an empty string.
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("my_app", Context.MODE_PRIVATE);
                    String AccountName = sharedPreferences.getString("last_login_account", "");
                    try {
                        JSONObject json = new JSONObject();
                        json.put("email", AccountName);
                        postDataToWebView(json.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (targetPage.equals("showBuyIssue.html")) {
                    try {
                        JSONObject json = new JSONObject();
                        JSONArray list = new JSONArray();
                        json.put("list", list);

                        // Joins the purchased ids with commas and adds one more at the end:
                        // ["m1","m2"] becomes "m1,m2,". With no purchases no request is made and
                        // nothing is posted.
                        String ids = "";
                        List<String> buyItems = UserInfo.getInstance().getMemberPrivileges().getPurchaseItem();

                        if(buyItems.size()>0){
                            for(String id:buyItems){
                                if(ids.length()==0){
                                    ids = ids+id;
                                }else{
                                    ids = ids+","+id;
                                }
                            }
                            ids = ids+",";

                            ApiRequest.getInstance(getContext()).queryProductName(ids, new ApiCallback(){
                                @Override
                                public void queryProductName(QueryProductName productName) {
                                    super.queryProductName(productName);
                                    Log.d("app web",productName.toString());
                                    try {
                                        // Product names are added to the list; an empty answer
                                        // adds the placeholder "無購買資訊" so the page never shows a
                                        // blank list after a successful reply.
                                        if(productName.getData().size()>0) {
                                            for (String a : productName.getData()) {
                                                ((JSONArray) json.get("list")).put(a);
                                            }
                                        }else{
                                            ((JSONArray) json.get("list")).put("無購買資訊");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Posted even if adding names threw, so the page always gets a
                                    // reply on success.
                                    postDataToWebView(json.toString());
                                }
                            }, new FailureHandler(getContext()) {
                                @Override
                                public void handleNormalError(ApiError error) {
                                    // On failure the page still receives the JSON, with an empty
                                    // list.
                                    postDataToWebView(json.toString());
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Cached form data is replayed after the page-specific data, for any page name
                // that has an entry in cacheData.
                if(WebViewFragment.getCacheData(targetPage)!=null){
                    postCacheDataToWebView(WebViewFragment.getCacheData(targetPage).toString());
                }
            }
        }

        /**
         * Returning true cancels the WebView load and hands the link to an external intent; other
         * links return false and load inside the WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith(FACEBOOK_URL)) {
                // 打开 Facebook 粉丝页
                openFacebookPage(url);
                return true;
            } else if (url.startsWith(LINE_URL)) {
                // 打开 LINE 官方账号
                openLineOfficialAccount(url);
                return true;
            } else if (url.startsWith(YOUTUBE_URL)) {
                // 打开 YouTube 頻道
                openYouTubeChannel(url);
                return true;
            }
            return false;
        }

        /**
         * On API 24 and later the WebView calls this overload; it turns the request into a string
         * so both overloads apply the same prefix rules.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        /**
         * The three open methods do the same thing: an ACTION_VIEW intent for the link, which the
         * system hands to whatever app can show it.
         */
        private void openFacebookPage(String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }

        // 打开 LINE 官方账号
        private void openLineOfficialAccount(String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }

        // 打开 YouTube 頻道
        private void openYouTubeChannel(String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }

    }

}
