/*
 * End-to-end tests of the member tab's local HTML pages. Each step waits with at() until the named
 * page is on top, calls a bridge action with send(), and reads what the app pushed back by parsing
 * the page's last updateData or updateCacheData script. dialog() finds a dialog by the start of
 * its message, and alert() also confirms and dismisses it. Accounts are created fresh with
 * System.nanoTime() emails on the server Launch exposes. All tests share the UserInfo singleton,
 * so the order of steps inside a test matters.
 */
package com.renriro.knshAudioBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.renriro.knshAudioBook.activity.BottomNavigationActivity;
import com.renriro.knshAudioBook.fragment.HomePageFragment;
import com.renriro.knshAudioBook.fragment.JsToNative;
import com.renriro.knshAudioBook.fragment.WebViewFragment;
import com.renriro.knshAudioBook.user.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import stubhost.Launch;

public class MemberPagesTest extends AppTest {

    @Test
    public void aGuestRegistersAsASubscriberTakesTheFreeMonthAndLogsOut() throws Exception {
        // A new address on every run, so registration never meets an account left behind by an
        // earlier run.
        String email = "new" + System.nanoTime() + "@example.com";
        BottomNavigationActivity main = launch();
        openTab(main, R.id.navigation_membership);
        // Before any login, the member page is sent the guest display name.
        assertEquals("訪客", posted(at(main, "memberInfo.html")).getString("name"));

        send(at(main, "memberInfo.html"), "goToLogin", "{}");
        send(at(main, "loginMenu.html"), "firstLogin", "{}");
        // A matching subscriber number and phone move the flow on to register.html, which the next
        // at() waits for.
        send(at(main, "firstLogin.html"), "checkMemberId", q("{'memberId':'K1002','tel':'0912345678'}"));
        // The rules link keeps the form; back from the rules the form is filled in again.
        JSONObject form = new JSONObject(q("{'name':'陳新會員','email':'" + email + "','pwd':'pass1234','pwd2':'pass1234',"
                + "'phone':'0922333444','account':'','tel':'','subscriber':'0','approve_rule':'0'}"));
        // The form is copied before cache_page_name is added, so the original stays without it for
        // the field comparison and for registerUser below.
        send(at(main, "register.html"), "gotoRule", new JSONObject(form.toString()).put("cache_page_name", "register.html").toString());
        // popBack is called directly on the rules page's bridge object, the same object the page's
        // own script would call.
        app(at(main, "privacyRule.html")).popBack();
        WebViewFragment register = at(main, "register.html");
        // A page that is restored from its cache gets its fields through updateCacheData, not
        // updateData.
        assertTrue(lastScript(register).startsWith("updateCacheData("));
        JSONObject kept = posted(register);
        for (String field : new String[]{"name", "email", "pwd", "pwd2", "phone", "subscriber", "approve_rule"}) {
            assertEquals(form.getString(field), kept.getString(field));
        }
        // approve_rule becomes 1 only now; with 0, registerUser shows the terms alert instead, as
        // the form-check test shows.
        send(register, "registerUser", form.put("approve_rule", "1").toString());
        // The free month is offered at once; this member takes it later on the subscribe page.
        dialog("免費試用期權益").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Registration finishes asynchronously, so the test waits for the binding flag before
        // reading the member page.
        Launch.idleUntil(() -> UserInfo.getInstance().getMemberPrivileges().getIsBindingPaperAccount());
        openTab(main, R.id.navigation_membership);
        assertEquals("陳新會員(已綁定雜誌訂戶)<br/>歡樂聽資格:未訂閱或已過期", posted(at(main, "memberInfo.html")).getString("name"));

        send(at(main, "memberInfo.html"), "goToSubscribeHappy", "{}");
        send(at(main, "subscribeHappyInfo.html"), "forFree1Month", "{}");
        dialog("免費試用期權益").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The alert's text after its last space is kept and then looked for in the member name as
        // the subscription's end.
        String taken = alert("已開通歡樂聽免費試用一個月");
        Launch.idleUntil(() -> UserInfo.getInstance().getMemberPrivileges().getSubscribe().getIsSubscribe());
        // Back returns from subscribeHappyInfo.html to memberInfo.html, which receives fresh data.
        main.onBackPressed();
        JSONObject info = posted(at(main, "memberInfo.html"));
        assertTrue(info.getBoolean("is_subscribe"));
        // The name must hold that same token followed by a space, so any text after it is allowed.
        assertTrue(info.getString("name"), info.getString("name")
                .startsWith("陳新會員(已綁定雜誌訂戶)<br/>歡樂聽資格:" + taken.substring(taken.lastIndexOf(' ') + 1) + " "));

        // The subscriber's paper issues, by kind.
        send(at(main, "memberInfo.html"), "orderIssue", "{}");
        JSONObject orders = posted(at(main, "showOrderIssue.html"));
        // The comparison is on serialized JSON, so the key order and the empty arrays for kinds
        // with no issues must match too.
        assertEquals(q("{'typeA':[],'typeB':[],'typeC':['C202404'],'typeE':['E202403']}"), orders.toString());
        main.onBackPressed();

        send(at(main, "memberInfo.html"), "logout", "{}");
        dialog("您確定要登出？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The user is a guest again only once confirming the logout has brought the home tab back.
        Launch.idleUntil(() -> top(main) instanceof HomePageFragment);
        assertTrue(UserInfo.getInstance().getGuest());

        // Forgot the password: it is sent again, and the login page closes.
        openTab(main, R.id.navigation_membership);
        send(at(main, "memberInfo.html"), "goToLogin", "{}");
        send(at(main, "loginMenu.html"), "resendPwd", q("{'email':'" + email + "','tel':'0922333444'}"));
        alert("密碼已寄送至 " + email);
        at(main, "memberInfo.html");
    }

    @Test
    public void aMemberBindsChangesThePasswordUnbindsLogsInAgainAndRevokes() throws Exception {
        String email = "member" + System.nanoTime() + "@example.com";
        // Registered straight through the API, so the test starts from an existing member who has
        // no binding.
        registerOnServer(email, "pass1234");
        BottomNavigationActivity main = launchAsMember(email, "pass1234");

        send(at(main, "memberInfo.html"), "goToMemberCenter", "{}");
        send(at(main, "memberCenter.html"), "bindKnshMember", "{}");
        // K1001 with this phone is accepted, and success returns to memberCenter.html.
        send(at(main, "bindKnshAccount.html"), "bindKnshMemberAction", q("{'memberId':'K1001','tel':'0227001234'}"));
        at(main, "memberCenter.html");
        assertEquals("K1001", UserInfo.getInstance().getMemberPrivileges().getBindingPaperAccount());

        // The remote change-password page can't be had here; what it sends is played.
        send(at(main, "memberCenter.html"), "changePwd", "{}");
        // A remote page carries a url argument and no page name; String.valueOf turns a missing
        // url into "null" rather than throwing while the wait polls.
        Launch.idleUntil(() -> String.valueOf(top(main).getArguments().getString("url")).endsWith("/k9Center/toChangePwd"));
        // page() returns the top WebViewFragment whatever its name, while at() needs the name of a
        // local page.
        send(page(main), "changePwdAction", q("{'oldPwd':'pass1234','pwd':'newpass99','pwd2':'newpass99'}"));
        alert("密碼已變更");
        at(main, "memberCenter.html");
        main.onBackPressed();
        // The name now carries the bound-subscriber suffix from the binding above.
        assertEquals("王小明(已綁定雜誌訂戶)<br/>歡樂聽資格:未訂閱或已過期", posted(at(main, "memberInfo.html")).getString("name"));

        // Billing answers unpaid here, so nothing comes back.
        send(at(main, "memberInfo.html"), "restoreIAP", "{}");
        dialog("是否要取回曾經購買的雜誌？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        alert("取回您的購買項目失敗");
        // A purchase Play completes for this member reaches the page's billing listener and is saved.
        ((WebViewFragment) top(main)).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                List.of(new Purchase(q("{'orderId':'GPA.0001','productId':'issue_a202405','purchaseToken':'token-0001'}"), "")));

        send(at(main, "memberInfo.html"), "goToMemberCenter", "{}");
        send(at(main, "memberCenter.html"), "unbind", "{}");
        // Unbinding logs this device out, so after the alert the app goes home and the member page
        // reports a guest.
        dialog("解除裝置綁定將導致此帳號登出該設備").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        alert("已解除裝置綁定，請重新登入");
        Launch.idleUntil(() -> top(main) instanceof HomePageFragment);
        openTab(main, R.id.navigation_membership);
        assertTrue(posted(at(main, "memberInfo.html")).getBoolean("isGuest"));

        // The login page offers the last account.
        send(at(main, "memberInfo.html"), "goToLogin", "{}");
        // The login page is filled in with the last account's email instead of being blank.
        String offered = posted(at(main, "loginMenu.html")).getString("email");
        assertEquals(email, offered);
        // Logging in with the new password shows that the change reached the server.
        send(at(main, "loginMenu.html"), "login", q("{'account':'" + offered + "','pwd':'newpass99'}"));
        Launch.idleUntil(() -> UserInfo.getInstance().isLogin());

        send(at(main, "memberInfo.html"), "iapItems", "{}");
        WebViewFragment bought = at(main, "showBuyIssue.html");
        // The list arrives after the page has loaded, so the wait is on the script and not only on
        // the page.
        Launch.idleUntil(() -> lastScript(bought).startsWith("updateData("));
        // The one title listed is that of the issue passed to onPurchasesUpdated above.
        assertEquals(q("{'list':['生活月刊 五月號']}"), posted(bought).toString());
        main.onBackPressed();

        // The server refuses the first request: its message shows and the member stays logged in.
        AtomicBoolean refused = new AtomicBoolean();
        // Acts only on the first revokeAccount request. It takes the app's response listener by
        // reflection, cancels the real request so the server never gets it, and hands the app a
        // refusal on the main thread.
        RequestQueue.RequestEventListener refuse = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().endsWith("/member/revokeAccount")
                    && refused.compareAndSet(false, true)) {
                Response.Listener<JSONObject> app = ReflectionHelpers.getField(request, "mListener");
                request.cancel();
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        app.onResponse(new JSONObject(q("{'status':false,'message':'目前無法註銷帳號'}")));
                    } catch (Exception e) {
                        // An exception from the app's listener is turned into an assertion
                        // failure.
                        throw new AssertionError(e);
                    }
                });
            }
        };
        Launch.requestQueue().addRequestEventListener(refuse);
        try {
            send(at(main, "memberInfo.html"), "goToMemberCenter", "{}");
            send(at(main, "memberCenter.html"), "revokeAccount", "{}");
            dialog("您確定要註銷帳號？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            alert("目前無法註銷帳號");
        } finally {
            // The listener is removed even if a step fails, so it can't reach later requests on
            // the shared queue.
            Launch.requestQueue().removeRequestEventListener(refuse);
        }
        assertTrue(UserInfo.getInstance().isLogin());
        // This second attempt reaches the server; it succeeds and logs the member out.
        send(at(main, "memberCenter.html"), "revokeAccount", "{}");
        dialog("您確定要註銷帳號？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        alert("已經收到您提出的註銷帳號需求，預計一週內會處理完畢！");
        Launch.idleUntil(() -> top(main) instanceof HomePageFragment);
        assertTrue(UserInfo.getInstance().getGuest());
    }

    @Test
    public void theMemberPageDeletesDownloadsAndOpensItsLinks() throws Exception {
        BottomNavigationActivity main = launch();
        // Fake tracks go into the app's files directory. Only the two .mp3 files should be counted
        // and deleted, and notes.txt must survive.
        File dir = main.getFilesDir();
        File[] tracks = {new File(dir, "A202405-101.mp3"), new File(dir, "A202405-102.mp3")};
        File other = new File(dir, "notes.txt");
        write(tracks[0], 1024 * 1024);
        write(tracks[1], 512 * 1024);
        write(other, 10);
        openTab(main, R.id.navigation_membership);

        send(at(main, "memberInfo.html"), "deleteDownloadFile", "{}");
        AlertDialog delete = dialog("目前共下載");
        // 1 MB plus 0.5 MB of zero bytes gives the total of 1.5MB, with a count of 2.
        assertEquals("目前共下載 2個音檔\n總計大小為 1.5MB", message(delete));
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launch.idleUntil(() -> !delete.isShowing());
        assertFalse(tracks[0].exists() || tracks[1].exists());
        assertTrue(other.exists());

        // open_to "app" opens the link inside the app, which the wait detects through the top
        // fragment's url argument.
        send(at(main, "memberInfo.html"), "gotoWebPage", q("{'link':'https://audiobook.example/faq','open_to':'app'}"));
        Launch.idleUntil(() -> "https://audiobook.example/faq".equals(top(main).getArguments().getString("url")));
        // A page that isn't the app's own has no say over it: what its script sends through the bridge is dropped.
        WebViewFragment faq = page(main);
        // The outside page's WebView must not give file URLs universal access.
        assertFalse(((WebView) faq.getView().findViewById(R.id.web_view)).getSettings().getAllowUniversalAccessFromFileURLs());
        send(faq, "notApproveRule", "{}");
        // The latest dialog is still not showing, so the dropped call raised no alert.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        main.onBackPressed();
        // open_to "ext" hands the link to another app through an ACTION_VIEW intent instead of
        // pushing a page.
        send(at(main, "memberInfo.html"), "gotoWebPage", q("{'link':'https://audiobook.example/contact','open_to':'ext'}"));
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://audiobook.example/contact", browse.getDataString());
    }

    @Test
    public void eachFormsEmptyFieldAndMismatchChecksShowTheirAlerts() throws Exception {
        BottomNavigationActivity main = launch();
        openTab(main, R.id.navigation_membership);
        send(at(main, "memberInfo.html"), "goToLogin", "{}");
        WebViewFragment login = at(main, "loginMenu.html");
        // Each check sends one action and dismisses the alert it raises, so the same page takes
        // the next case.
        check(login, "login", "{'account':'','pwd':'reader123'}", "請輸入帳號");
        check(login, "login", "{'account':'reader@example.com','pwd':''}", "請輸入密碼");
        check(login, "resendPwd", "{'email':'','tel':''}", "請輸入Email");
        // The server has no account with this email and phone pair.
        check(login, "resendPwd", "{'email':'reader@example.com','tel':'0900000000'}", "查無此Email，或手機號碼不符");

        send(login, "firstLogin", "{}");
        WebViewFragment first = at(main, "firstLogin.html");
        check(first, "checkMemberId", "{'memberId':'','tel':'0227001234'}", "請輸入訂戶編號");
        check(first, "checkMemberId", "{'memberId':'K1001','tel':''}", "請輸入電話號碼");
        check(first, "checkMemberId", "{'memberId':'K1001','tel':'0200000000'}", "查無此訂戶編號，或電話不符");

        send(first, "goToRegister", "{}");
        WebViewFragment register = at(main, "register.html");
        // Each row gives a field, a bad value and the alert it must cause. Every other field is
        // valid, so only that row's rule can fire.
        String[][] registerChecks = {
                {"name", "", "請輸入姓名"}, {"email", "", "請輸入Email"}, {"email", "reader", "請輸入正確的Email格式"},
                {"pwd", "", "請輸入密碼"}, {"pwd", "12345", "請設定6~12位英數密碼"}, {"pwd2", "other123", "您兩次輸入密碼不同，請確認"},
                {"approve_rule", "0", "請勾選同意使用者條款"}, {"phone", "", "請輸入手機號碼"},
                {"subscriber", "1", "請輸入訂戶編號"}};
        for (String[] c : registerChecks) {
            // The form is rebuilt for each row, so a bad value from one row never carries into the
            // next.
            JSONObject form = new JSONObject(q("{'name':'林','email':'x@example.com','pwd':'pass1234','pwd2':'pass1234',"
                    + "'phone':'0922333444','account':'','tel':'','subscriber':'0','approve_rule':'1'}"));
            check(register, "registerUser", form.put(c[0], c[1]).toString(), c[2]);
        }
        // With subscriber 1, an account number but no phone, the form asks for the subscriber's
        // phone.
        check(register, "registerUser", q("{'name':'林','email':'x@example.com','pwd':'pass1234','pwd2':'pass1234',"
                + "'phone':'0922333444','account':'K1001','tel':'','subscriber':'1','approve_rule':'1'}"), "請輸入訂戶的電話檢核");
        send(register, "gotoRule", q("{'cache_page_name':'register.html'}"));
        // The rules page's own decline action shows the same terms alert as the register form.
        check(at(main, "privacyRule.html"), "notApproveRule", "{}", "請勾選同意使用者條款");

        // A second activity, logged in as a member, is used for the checks that need a member.
        BottomNavigationActivity member = launchAsMember("reader@example.com", "reader123");
        send(at(member, "memberInfo.html"), "goToMemberCenter", "{}");
        send(at(member, "memberCenter.html"), "bindKnshMember", "{}");
        WebViewFragment bind = at(member, "bindKnshAccount.html");
        check(bind, "bindKnshMemberAction", "{'memberId':'','tel':'0227001234'}", "請輸入訂戶編號");
        check(bind, "bindKnshMemberAction", "{'memberId':'K1001','tel':''}", "請輸入電話號碼");
        check(bind, "bindKnshMemberAction", "{'memberId':'K1001','tel':'0200000000'}", "查無此訂戶編號，或電話不符");
        member.onBackPressed();

        send(at(member, "memberCenter.html"), "changePwd", "{}");
        // The change-password page is remote and has no page argument, so it is found by waiting
        // for a null page name.
        Launch.idleUntil(() -> top(member).getArguments().getString("page") == null);
        WebViewFragment change = page(member);
        check(change, "changePwdAction", "{'oldPwd':'','pwd':'newpass99','pwd2':'newpass99'}", "請輸入舊密碼");
        check(change, "changePwdAction", "{'oldPwd':'reader123','pwd':'','pwd2':''}", "請輸入密碼");
        check(change, "changePwdAction", "{'oldPwd':'reader123','pwd':'12345','pwd2':'12345'}", "請設定6~12位英數密碼");
        check(change, "changePwdAction", "{'oldPwd':'reader123','pwd':'newpass99','pwd2':'newpass98'}", "您兩次輸入密碼不同，請確認");
        // Only this case gets past the local checks; the server rejects the wrong old password.
        check(change, "changePwdAction", "{'oldPwd':'wrong123','pwd':'newpass99','pwd2':'newpass99'}", "舊密碼錯誤");
    }

    private static void check(WebViewFragment page, String action, String payload, String message) {
        send(page, action, q(payload));
        alert(message);
    }

    /** The local page on top once it is the named one, after the WebView reports it finished. */
    private static WebViewFragment at(BottomNavigationActivity main, String name) {
        // The page's view must exist too, so that page(main) and app() can reach its WebView.
        Launch.idleUntil(() -> top(main) instanceof WebViewFragment && top(main).getView() != null
                && name.equals(top(main).getArguments().getString("page")));
        return page(main);
    }

    /** The data of the app's last updateData/updateCacheData call on the page. */
    private static JSONObject posted(WebViewFragment page) throws Exception {
        String script = lastScript(page);
        // Keeps what lies between the first '(' and the last character, so updateData({...})
        // yields {...}; a script with trailing text would break the parse.
        return new JSONObject(script.substring(script.indexOf('(') + 1, script.length() - 1));
    }

    private static JsToNative app(WebViewFragment page) {
        // The object the app registered on the page's WebView under the name "app", which is the
        // object the page's scripts call.
        return (JsToNative) shadowOf((WebView) page.getView().findViewById(R.id.web_view)).getJavascriptInterface("app");
    }

    /** The alert dialog showing a message that starts with text. */
    private static AlertDialog dialog(String text) {
        try {
            Launch.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                    && message(ShadowDialog.getLatestDialog()).startsWith(text));
        } catch (AssertionError e) {
            Dialog latest = ShadowDialog.getLatestDialog();
            throw new AssertionError("expected a dialog saying " + text + ", last: "
                    + (latest instanceof AlertDialog ? message(latest) : latest), e);
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for the alert starting with text, taps its 確定 and returns its message. */
    private static String alert(String text) {
        AlertDialog alert = dialog(text);
        Button ok = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        // The positive button must read 確定, so a confirm dialog with another label is not mistaken
        // for an alert.
        assertEquals("確定", ok.getText().toString());
        ok.performClick();
        // Waiting until it is dismissed keeps the next dialog() call from finding this same dialog
        // again.
        Launch.idleUntil(() -> !alert.isShowing());
        return message(alert);
    }

    private static String message(Dialog dialog) {
        TextView text = dialog.findViewById(android.R.id.message);
        // A dialog without a message view reads as the empty string.
        return text == null ? "" : text.getText().toString();
    }

    private static String q(String json) {
        // Lets JSON be written with single quotes inside Java strings; an apostrophe in a value
        // would also become a double quote.
        return json.replace('\'', '"');
    }

    private static void write(File file, int bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes exactly the given number of zero bytes.
            out.write(new byte[bytes]);
        }
    }

    /** Setup: a member that exists on the server (registered directly, not through the pages). */
    private static void registerOnServer(String email, String pwd) throws Exception {
        // Posts JSON to the register endpoint of the server Launch exposes; any status other than
        // 200 fails the setup.
        HttpURLConnection connection = (HttpURLConnection) new URL(Launch.server().baseUrl() + "/api/audiobook/v2/member/register").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(q("{'email':'" + email + "','pwd':'" + pwd + "','name':'王小明','phone':'0933444555'}")
                .getBytes(StandardCharsets.UTF_8));
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
