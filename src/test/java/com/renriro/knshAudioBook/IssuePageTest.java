/*
 * Checks the issue page: its details and tracks, whether play starts for a given member and area,
 * and a purchase through Play Billing. Issues are reached by clicking through the home page or
 * built by book and pushed with open. play clicks play_all, and playing reads the issue the player
 * holds, which is compared by identity with the issue the page was given. register creates a fresh
 * member over HTTP, so each test that needs one starts from an account without a subscription or
 * purchase.
 */
package com.renriro.knshAudioBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renriro.knshAudioBook.activity.BottomNavigationActivity;
import com.renriro.knshAudioBook.datatypes.IssueFromWhere;
import com.renriro.knshAudioBook.datatypes.IssueKind;
import com.renriro.knshAudioBook.fragment.MagazineFragment;
import com.renriro.knshAudioBook.fragment.MyLibraryFragment;
import com.renriro.knshAudioBook.fragment.WebViewFragment;
import com.renriro.knshAudioBook.modelv2.AudioBook;
import com.renriro.knshAudioBook.user.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import stubhost.Launch;

public class IssuePageTest extends AppTest {
    /**
     * The password of every member made by register, used again to log in.
     */
    private static final String PWD = "secret123";

    @Test
    public void theIssuePageShowsTheIssueAndAGuestLogsInToPlayIt() {
        // The member is registered before launch so that its email can be filled into the login
        // page later.
        String email = register();
        BottomNavigationActivity main = launch();
        top(main).getView().findViewById(R.id.home_area_free).performClick();
        Launch.idleUntil(() -> top(main).getView() != null && top(main).getView().findViewById(R.id.magazine_view_pager) != null
                && BrowsingTest.texts(top(main).getView()).contains("健康小百科"));
        BrowsingTest.cell(top(main).getView().findViewById(R.id.magazineRecyclerView), "健康小百科").performClick();
        Launch.idleUntil(() -> top(main) instanceof MagazineFragment);

        View page = top(main).getView();
        assertEquals("健康小百科", text(page, R.id.title));
        assertEquals("2024年5月號", text(page, R.id.sub_title));
        // Dates are shown in the year/month/day form followed by 上架, and the duration as 01:25.
        assertEquals("2024/05/10上架", text(page, R.id.publish_time));
        assertEquals("01:25", text(page, R.id.duration));
        assertEquals("睡眠、飲水與伸展，三個簡單的健康習慣。", text(page, R.id.description));
        RecyclerView tracks = page.findViewById(R.id.playlist);
        // The playlist binds after the page, so the test waits for two cells before reading the
        // second one's title.
        Launch.idleUntil(() -> tracks.getChildCount() == 2);
        assertEquals("多喝水的理由", text(tracks.getChildAt(1), R.id.audioTitle));

        // A guest is sent to log in first; logged in, the free issue plays.
        page.findViewById(R.id.play_all).performClick();
        Launch.idleUntil(() -> top(main) instanceof WebViewFragment && "loginMenu.html".equals(top(main).getArguments().getString("page")));
        // send posts the account and password as the login page's JSON.
        send(page(main), "login", "{\"account\":\"" + email + "\",\"pwd\":\"" + PWD + "\"}");
        // After login the issue page is on top again with a new view, so play_all is looked up
        // again from top(main).
        Launch.idleUntil(() -> top(main) instanceof MagazineFragment && top(main).getView() != null);
        top(main).getView().findViewById(R.id.play_all).performClick();
        // == compares references, so the wait ends only when the player holds the same object the
        // page received as its mag argument.
        Launch.idleUntil(() -> playing() == top(main).getArguments().getParcelable("mag"));
    }

    /** The rules of canUse, here and in the next test: what each area asks of one without the right. */
    @Test
    public void withoutTheRightEachAreaSaysWhatIsNeeded() {
        BottomNavigationActivity main = launch();
        // A guest is sent to log in, and the login page calls back: 歡樂聽 then asks to subscribe.
        open(main, IssueKind.歡樂聽, "H101");
        play(main);
        Launch.idleUntil(() -> top(main) instanceof WebViewFragment && "loginMenu.html".equals(top(main).getArguments().getString("page")));
        send(page(main), "login", "{\"account\":\"" + register() + "\",\"pwd\":\"" + PWD + "\"}");
        // The wait needs both the issue page and the notice, because the notice only appears after
        // the return from login.
        Launch.idleUntil(() -> top(main) instanceof MagazineFragment && main.getString(R.string.subscribe_notice).equals(dialogMessage()));
        // dialogMessage returns null for a dialog that is not showing, so dismissing here lets
        // each later check see only its own dialog.
        ShadowDialog.getLatestDialog().dismiss();

        assertRefused(main, IssueKind.歡樂聽, "H101", main.getString(R.string.subscribe_notice));
        // Logged in but with no right, the same issue A202405 gets a different refusal in 首頁 than
        // in 雜誌訂戶.
        assertRefused(main, IssueKind.首頁, "A202405", "您尚未訂閱或是購買此雜誌，請問要線上購買嗎？");
        assertRefused(main, IssueKind.雜誌訂戶, "A202405", "您非該紙本雜誌訂閱用戶，無法聆聽此書籍");
    }

    @Test
    public void withTheRightEachAreaPlays() {
        // 歡樂聽 with a subscription: the free month taken on the member page.
        BottomNavigationActivity main = launchAsMember(register(), PWD);
        send(page(main), "forFree1Month", "{}");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launch.idleUntil(() -> UserInfo.getInstance().getMemberPrivileges().getSubscribe().getIsSubscribe());
        assertPlays(main, IssueKind.歡樂聽, "H101");

        // An issue assigned to the member, in the paid and the paper-subscriber areas.
        BottomNavigationActivity reader = launchAsMember("reader@example.com", "reader123");
        // For this member, the same issue plays in both the paid area and the paper-subscriber
        // area.
        assertPlays(reader, IssueKind.暢銷排行, "C202404");
        assertPlays(reader, IssueKind.雜誌訂戶, "C202404");
    }

    @Test
    public void aPurchaseIsSavedThenPlaysAndIsListedAsPurchased() throws Exception {
        BottomNavigationActivity main = launchAsMember(register(), PWD);
        openTab(main, R.id.navigation_homepage);
        Launch.idleUntil(() -> BrowsingTest.texts(top(main).getView()).contains("生活月刊 五月號"));
        RecyclerView rows = top(main).getView().findViewById(R.id.home_promotion_list);
        BrowsingTest.cell(rows.getChildAt(0).findViewById(R.id.magazineRecyclerView), "生活月刊 五月號").performClick();
        Launch.idleUntil(() -> top(main) instanceof MagazineFragment);
        MagazineFragment issue = (MagazineFragment) top(main);

        // Play Billing answers unpaid here: no price comes, and buying is not ready.
        assertEquals("-", text(issue.getView(), R.id.buy));
        issue.getView().findViewById(R.id.buy).performClick();
        assertEquals("目前購買項目尚未準備就緒，請稍後再試", dialogMessage());

        // Play Billing's part: the product's details, then the finished purchase.
        ProductDetails product = ReflectionHelpers.callConstructor(ProductDetails.class, ReflectionHelpers.ClassParameter.from(String.class,
                "{\"productId\":\"issue_a202405\",\"type\":\"inapp\",\"title\":\"生活月刊 五月號\",\"name\":\"生活月刊 五月號\"}"));
        // ProductDetails is built from its JSON through ReflectionHelpers and placed in the page's
        // private targetSkuDetails field, so the page holds a product as it would once Billing had
        // answered.
        ReflectionHelpers.setField(issue, "targetSkuDetails", product);
        // A random suffix gives each run a different order id.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.0001-" + UUID.randomUUID() + "\",\"packageName\":\"com.renriro.knshAudioBook\","
                + "\"productId\":\"issue_a202405\",\"purchaseState\":0,\"purchaseToken\":\"token-a202405\",\"acknowledged\":false}", "signature");
        // onPurchasesUpdated is called directly with an OK result and the one purchase, and the
        // wait ends once UserInfo holds A202405.
        issue.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), List.of(purchase));
        Launch.idleUntil(() -> UserInfo.getInstance().containAudioBook("A202405"));
        issue.getView().findViewById(R.id.play_all).performClick();
        Launch.idleUntil(() -> playing() == issue.getArguments().getParcelable("mag"));

        // My library: 已購買項目 lists it from the server and opens it.
        openTab(main, R.id.navigation_playlist);
        ((RecyclerView) top(main).getView()).getChildAt(2).performClick();
        // The third library entry opens the purchased list, and the fourth of its four children is
        // the bought issue.
        Launch.idleUntil(() -> top(main) instanceof MyLibraryFragment && ((RecyclerView) top(main).getView()).getChildCount() == 4);
        ((RecyclerView) top(main).getView()).getChildAt(3).performClick();
        Launch.idleUntil(() -> top(main) instanceof MagazineFragment);
        assertEquals("生活月刊 五月號", text(top(main).getView(), R.id.title));
        // Once the issue is bought, its buy button is no longer visible.
        assertNotEquals(View.VISIBLE, top(main).getView().findViewById(R.id.buy).getVisibility());
        top(main).getView().findViewById(R.id.play_all).performClick();
        // No wait comes before this check, so an owned issue must start playing as soon as
        // play_all is clicked.
        assertSame(top(main).getArguments().getParcelable("mag"), playing());
    }

    /** Registers a new member on the server, as the register page would, and returns the email. */
    private static String register() {
        // Eight characters of a random UUID make each call register a new address.
        String email = "m" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(Launch.server().baseUrl() + "/api/audiobook/v2/member/register").openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = http.getOutputStream()) {
                // The JSON is built by concatenation, which works because neither the email nor
                // the password contains a quote.
                out.write(("{\"email\":\"" + email + "\",\"name\":\"新會員\",\"pwd\":\"" + PWD + "\",\"phone\":\"0922000111\"}")
                        .getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 fails the test, and an IOException is rethrown as an
            // AssertionError so callers need no throws clause.
            assertEquals(200, http.getResponseCode());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return email;
    }

    /** An issue of the area, with one track on the server. */
    static AudioBook book(IssueKind kind, String issueId) {
        try {
            // Single quotes keep the JSON readable and are all replaced by double quotes before
            // parsing, so no value may hold an apostrophe. For H101, the one track is named
            // H101-1, its file is H101-1.mp3 under the stub server's /files/audio, and its
            // duration_value is 60.
            return new ObjectMapper().readValue(("{'type':'" + kind.value() + "','issue_id':'" + issueId + "','issue_title':'" + issueId
                    + "','audio_list':[{'audio_id':1,'audio_name':'" + issueId + "-1','file_name':'" + Launch.server().baseUrl()
                    + "/files/audio/" + issueId + "-1.mp3','duration_value':60}]}").replace('\'', '"'), AudioBook.class);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the issue page of an area's issue on the current tab. */
    private static AudioBook open(BottomNavigationActivity main, IssueKind kind, String issueId) {
        AudioBook book = book(kind, issueId);
        // The page is created with IssueFromWhere.音樂清單 as the issue's origin and pushed onto the
        // current tab.
        main.pushFragment(MagazineFragment.newInstance(kind, book, IssueFromWhere.音樂清單));
        Launch.idleUntil(() -> top(main) instanceof MagazineFragment && top(main).getView() != null);
        return book;
    }

    private static void play(BottomNavigationActivity main) {
        top(main).getView().findViewById(R.id.play_all).performClick();
        Launch.idleUntil(() -> true);
    }

    private static void assertRefused(BottomNavigationActivity main, IssueKind kind, String issueId, String message) {
        AudioBook book = open(main, kind, issueId);
        play(main);
        assertEquals(message, dialogMessage());
        // assertNotSame only requires that the player does not hold this issue; some other issue
        // may still be playing.
        assertNotSame(book, playing());
        ShadowDialog.getLatestDialog().dismiss();
    }

    private static void assertPlays(BottomNavigationActivity main, IssueKind kind, String issueId) {
        AudioBook book = open(main, kind, issueId);
        play(main);
        // Playing succeeds only if the player holds this very object that open built.
        assertSame(book, playing());
    }

    private static AudioBook playing() {
        return PlayerHelper.getInstance().getMediaBrowserHelper().getCurrentMag();
    }

    /** The message of the dialog on show, if any. */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The result is null when no dialog was recorded, when the latest one is closed, or when
        // it has no message view.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static String text(View root, int id) {
        // This assumes the id names a TextView under root; any other view would fail the cast.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
