/*
 * Checks how the app reports failed requests: a server error code on login, a token the server has
 * ended, and Volley connection and timeout errors. The first test plays the login page's part
 * through send and reads the dialogs Robolectric recorded. The second test hooks a listener into
 * the app's own static Volley queue, reached by reflection, which fails the news request with
 * queued errors one at a time. message returns null when there is no dialog or no message view.
 */
package com.renriro.knshAudioBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.renriro.knshAudioBook.activity.BottomNavigationActivity;
import com.renriro.knshAudioBook.internet.ApiCallback;
import com.renriro.knshAudioBook.internet.ApiRequest;
import com.renriro.knshAudioBook.internet.FailureHandler;
import com.renriro.knshAudioBook.internet.VolleyRequest;
import com.renriro.knshAudioBook.model.UnBind;
import com.renriro.knshAudioBook.user.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;

import stubhost.Launch;

public class FailureHandlingTest extends AppTest {

    @Test
    public void serverErrorsShowTheirMessage() {
        BottomNavigationActivity main = launch();
        openLogin(main);

        // Another code (wrong password) reaches the login's handleNormalError: spinner gone, message shown.
        send(page(main), "login", "{\"account\":\"reader@example.com\",\"pwd\":\"wrong-pwd\"}");
        Launch.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("帳號或密碼錯誤", message(ShadowDialog.getLatestDialog()));
        // This covers every dialog ever shown: any that is not an AlertDialog must no longer be
        // showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().allMatch(d -> d instanceof AlertDialog || !d.isShowing()));
        assertFalse(UserInfo.getInstance().isLogin());

        send(page(main), "login", "{\"account\":\"reader@example.com\",\"pwd\":\"reader123\"}");
        // The test also waits for the page argument to switch to memberInfo.html, so the next
        // steps start from the member page.
        Launch.idleUntil(() -> UserInfo.getInstance().isLogin()
                && "memberInfo.html".equals(top(main).getArguments().getString("page")));
        // The server ends this device's token (unbound elsewhere); the app still holds it.
        boolean[] unbound = {false};
        // Calling unbind directly ends the token on the server while UserInfo still reports a
        // login. The one-element array lets the anonymous callback hand its result to the wait
        // lambda.
        ApiRequest.getInstance(main).unbind(new ApiCallback() {
            @Override
            public void unbind(UnBind result) {
                unbound[0] = result.isStatus();
            }
        }, new FailureHandler(main));
        Launch.idleUntil(() -> unbound[0]);

        // My library asks for the member's lists: 1011 shows the server's message with 確定.
        openTab(main, R.id.navigation_playlist);
        // The expected text is the server's message, not a string resource.
        Launch.idleUntil(() -> "您的登入已失效，請重新登入".equals(message(ShadowDialog.getLatestDialog())));
        AlertDialog ended = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("確定", ended.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ended.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing 確定 must close the dialog.
        Launch.idleUntil(() -> !ended.isShowing());
    }

    @Test
    public void networkFailuresAndTimeoutsShowTheErrorDialog() throws Exception {
        BottomNavigationActivity main = launch();
        // Errors are handed out in order, one per news request. The deque's size then tells how
        // many requests have been failed.
        Deque<VolleyError> failures = new ArrayDeque<>();
        failures.add(new NoConnectionError());
        failures.add(new TimeoutError());
        RequestQueue.RequestEventListener noNetwork = (request, event) -> {
            // As Volley does when the news request can't reach the server: the error on the main thread.
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().endsWith("/news/list")
                    && !failures.isEmpty()) {
                // The app's error listener is taken before cancel, and cancelling keeps any real
                // network answer from reaching the app.
                VolleyError error = failures.poll();
                Response.ErrorListener app = request.getErrorListener();
                request.cancel();
                // Posting to the main looper lets idleUntil deliver the error on the thread the
                // app expects.
                new Handler(Looper.getMainLooper()).post(() -> app.onErrorResponse(error));
            }
        };
        RequestQueue queue = queue();
        queue.addRequestEventListener(noNetwork);
        try {
            openTab(main, R.id.navigation_category);
            page(main);
            // When one error is left, exactly the NoConnectionError has been delivered.
            Launch.idleUntil(() -> failures.size() == 1);
            // A connection failure shows the app's own network string, with 確定 as its button.
            assertEquals(main.getString(R.string.errorNetworkConnection), message(ShadowDialog.getLatestDialog()));
            assertEquals("確定", ((AlertDialog) ShadowDialog.getLatestDialog())
                    .getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

            page(main);
            Launch.idleUntil(() -> failures.isEmpty());
            // The second news request receives the TimeoutError, and its dialog reads "Timeout".
            assertEquals("Timeout", message(ShadowDialog.getLatestDialog()));
        } finally {
            // The queue is static and outlives this test, so the listener is removed even if an
            // assertion fails.
            queue.removeRequestEventListener(noNetwork);
        }
    }

    private static String message(Dialog dialog) {
        TextView text = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    /** The app's Volley queue (VolleyRequest keeps it private). */
    private static RequestQueue queue() throws Exception {
        // get(null) reads a static field, and setAccessible is required because the field is
        // private.
        Field field = VolleyRequest.class.getDeclaredField("queue");
        field.setAccessible(true);
        return (RequestQueue) field.get(null);
    }
}
