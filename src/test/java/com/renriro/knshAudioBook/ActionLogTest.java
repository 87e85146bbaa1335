/*
 * Robolectric tests of the action log queue. Each test launches the app as a guest, adds logs
 * through ActionLogManager, reads the newest entry of log_queue.dat in the app's files dir, and
 * waits until the stub server has received the upload. The first test watches queued log/saveAudio
 * requests: it makes the first upload of one log fail as if offline and counts the retries of a
 * log the server rejects. The second test checks that a sent log is gone from the file.
 */
package com.renriro.knshAudioBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renriro.knshAudioBook.activity.BottomNavigationActivity;
import com.renriro.knshAudioBook.datatypes.LogActionType;
import com.renriro.knshAudioBook.service.logmanager.ActionLogManager;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import stubhost.Launch;

public class ActionLogTest extends AppTest {

    @Test
    public void logsAreSavedUploadedAndAFailedUploadIsTriedAgainUpToTenTimes() throws Exception {
        BottomNavigationActivity main = launch();
        // The nanoTime suffix keeps titles unique, so logs that earlier tests left in the same
        // sandbox never match.
        String run = "run " + System.nanoTime();
        // Counts the upload attempts of the log the server rejects (an issue it doesn't know); the good
        // log's first attempt finds no network, as Volley reports it.
        AtomicInteger tries = new AtomicInteger();
        AtomicBoolean offline = new AtomicBoolean(true);
        RequestQueue.RequestEventListener attempts = (request, event) -> {
            // Only a queued log/saveAudio request has its JSON body read; any other event gives an
            // empty body that matches neither title.
            String body = event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().endsWith("/log/saveAudio")
                    ? new String(((JsonObjectRequest) request).getBody(), StandardCharsets.UTF_8) : "";
            if (body.contains("rejected " + run)) {
                tries.incrementAndGet();
            } else if (body.contains("accepted " + run) && offline.getAndSet(false)) {
                // The app's error listener is kept before the request is cancelled, so Volley
                // delivers nothing for it; the listener then gets a NoConnectionError on the main
                // looper, where Volley delivers its errors.
                Response.ErrorListener app = request.getErrorListener();
                request.cancel();
                new Handler(Looper.getMainLooper()).post(() -> app.onErrorResponse(new NoConnectionError()));
            }
        };
        RequestQueue queue = Launch.requestQueue();
        queue.addRequestEventListener(attempts);
        try {
            // Each log added waits in the queue file in the app's files dir.
            ActionLogManager logs = ActionLogManager.getInstance();
            logs.addActionLog(LogActionType.音檔點擊, false, "FR", "F202405", "accepted " + run);
            JsonNode saved = lastSaved(main);
            assertEquals("accepted " + run, saved.path("audio_title").asText());
            assertEquals("F202405", saved.path("issue_id").asText());
            logs.addActionLog(LogActionType.音檔點擊, true, "FR", "NO-SUCH-ISSUE", "rejected " + run);
            assertEquals("rejected " + run, lastSaved(main).path("audio_title").asText());
            // A newly added log starts with try_count 0.
            assertEquals(0, lastSaved(main).path("try_count").asInt());

            // The monitor thread uploads the good one to log/saveAudio once the network is back.
            Launch.idleUntil(() -> Launch.server().actionLogs().stream().anyMatch(log ->
                    log.path("audio_title").asText().equals("accepted " + run)
                            && log.path("action").asText().equals("1") && log.path("email").asText().equals("Guest")
                            && log.path("from_issue_area").asText().equals("FR")));
            // Shows the upload that arrived came after the faked failure, not on the first try.
            assertFalse(offline.get());

            // The rejected one goes back in the queue and is tried again, 10 times in all, then dropped.
            Launch.idleUntil(() -> tries.get() >= 5);
            Launch.idleUntil(() -> tries.get() >= 10);
            // Waiting 2.5 seconds after the tenth try leaves time for an eleventh to appear, so an
            // exact count of 10 shows the log was dropped.
            long end = System.currentTimeMillis() + 2500;
            Launch.idleUntil(() -> System.currentTimeMillis() > end);
            assertEquals(10, tries.get());
        } finally {
            // Removed even when an assertion fails, so later tests' requests are neither counted
            // nor cancelled by it.
            queue.removeRequestEventListener(attempts);
        }
    }

    @Test
    public void anUploadedLogIsNoLongerInTheQueueFile() throws Exception {
        BottomNavigationActivity main = launch();
        String title = "uploaded " + System.nanoTime();
        ActionLogManager.getInstance().addActionLog(LogActionType.音檔點擊, false, "FR", "F202405", title);
        assertEquals(title, lastSaved(main).path("audio_title").asText());

        // Once sent, the log is gone from the file the app reloads on its next start.
        Launch.idleUntil(() -> Launch.server().actionLogs().stream().anyMatch(log ->
                log.path("audio_title").asText().equals(title)));
        // The file is read as raw text, so the title must not appear anywhere in it.
        assertFalse(new String(Files.readAllBytes(new File(main.getFilesDir(), "log_queue.dat").toPath()),
                StandardCharsets.UTF_8).contains(title));
    }

    private static JsonNode lastSaved(BottomNavigationActivity main) throws Exception {
        // Takes the last element of the data array, the log added most recently.
        JsonNode saved = new ObjectMapper().readTree(new File(main.getFilesDir(), "log_queue.dat")).path("data");
        return saved.get(saved.size() - 1);
    }
}
