/*
 * Drives a member's playlist from creation to deletion through the app's screens, and checks that
 * a refused rename leaves the app's playlists untouched. Each step is checked twice: against the
 * server, by reading `playlist/listWithTrack` with the member's own access token, and against the
 * app's in-memory playlist set in UserInfo's presets. Launch.idleUntil runs the main looper until
 * the given condition holds, so every tap is followed by a wait for the answer it causes. The
 * random tag keeps this run's playlist names apart from any already on the member's list.
 */
package com.renriro.knshAudioBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.kongzue.dialogx.dialogs.InputDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;
import com.renriro.knshAudioBook.activity.BottomNavigationActivity;
import com.renriro.knshAudioBook.fragment.MagazineFragment;
import com.renriro.knshAudioBook.fragment.MyLibraryFragment;
import com.renriro.knshAudioBook.modelv2.AudioBook;
import com.renriro.knshAudioBook.service.PresetsHandler;
import com.renriro.knshAudioBook.user.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import stubhost.Launch;

public class PlaylistsTest extends AppTest {

    @Test
    public void aMemberMakesFillsPlaysRenamesAndDeletesAPlaylist() {
        BottomNavigationActivity main = launchAsMember("reader@example.com", "reader123");
        // Six characters of a random UUID are added to each name, so an exact text match can only
        // find this run's playlists.
        String tag = UUID.randomUUID().toString().substring(0, 6);
        String other = "別處建立" + tag, mine = "通勤" + tag, renamed = "睡前" + tag;
        // One made on another device comes with playlist/listWithTrack.
        post("playlist/add", "\"playlist_name\":\"" + other + "\"");
        openTab(main, R.id.navigation_playlist);
        // The library shows the playlist made over HTTP only once the app has fetched the list
        // from the server.
        Launch.idleUntil(() -> shows(library(main), other));

        ((RecyclerView) top(main).getView()).getChildAt(0).performClick();
        input(mine);
        Launch.idleUntil(() -> shows(library(main), mine));
        // tracks also returns an empty list when no playlist has the name, so it is the library
        // check above that proves the playlist exists.
        assertEquals(List.of(), tracks(mine));

        // From the issue page: one track, then the whole issue, each through the bottom sheet.
        openTab(main, R.id.navigation_homepage);
        top(main).getView().findViewById(R.id.home_area_free).performClick();
        Launch.idleUntil(() -> top(main).getView() != null && top(main).getView().findViewById(R.id.magazineRecyclerView) != null
                && shows(top(main).getView(), "健康小百科"));
        BrowsingTest.cell(top(main).getView().findViewById(R.id.magazineRecyclerView), "健康小百科").performClick();
        Launch.idleUntil(() -> top(main) instanceof MagazineFragment && trackList(main).getChildCount() == 2);
        // The second track's right button opens the bottom sheet of playlists. The wait needs both
        // the server's list (602) and the app's own count of 1, so it cannot pass before the app
        // has taken in the answer.
        trackList(main).getChildAt(1).findViewById(R.id.playlist_cell_right_button).performClick();
        pick(mine);
        Launch.idleUntil(() -> tracks(mine).equals(List.of(602)) && appTracks(mine) == 1);
        // The page's right button adds the whole issue. The server then holds [602, 601]: 601 is
        // appended and 602, already present, is not added again, so the app's count reaches 2.
        top(main).getView().findViewById(R.id.right_button).performClick();
        pick(mine);
        Launch.idleUntil(() -> tracks(mine).equals(List.of(602, 601)) && appTracks(mine) == 2);

        // Open it from my library and play it.
        openTab(main, R.id.navigation_playlist);
        BrowsingTest.cell(library(main), mine).performClick();
        Launch.idleUntil(() -> top(main) instanceof MagazineFragment && trackList(main).getChildCount() == 2);
        MagazineFragment page = (MagazineFragment) top(main);
        page.getView().findViewById(R.id.play_all).performClick();
        // The page's "mag" argument must be the very object the media browser reports as current,
        // not an equal copy.
        AudioBook book = page.getArguments().getParcelable("mag");
        Launch.idleUntil(() -> "多喝水的理由".equals(text(main.findViewById(R.id.mediaController), R.id.title)));
        assertSame(book, PlayerHelper.getInstance().getMediaBrowserHelper().getCurrentMag());
        // Recreated by the system, the page still plays a track, though the Parcel kept no track's area.
        recreateTop(main);
        Launch.idleUntil(() -> trackList(main).getChildCount() == 2);
        // The second row after recreation is 睡個好覺, so a changed title proves that the recreated
        // page could still start a track.
        trackList(main).getChildAt(1).performClick();
        Launch.idleUntil(() -> "睡個好覺".equals(text(main.findViewById(R.id.mediaController), R.id.title)));
        main.onBackPressed();
        // Back returns to the same fragment instance, so page and its views remain usable for the
        // rename.
        Launch.idleUntil(() -> top(main) == page);

        // Rename it and remove a track.
        page.getView().findViewById(R.id.right_button).performClick();
        input(renamed);
        Launch.idleUntil(() -> renamed.equals(text(page.getView(), R.id.title)));
        // After the rename, the server holds no playlist under the old name.
        assertNull(playlist(mine));
        // The first row's left button removes track 602 once the alert is confirmed, which leaves
        // [601] under the new name.
        trackList(main).getChildAt(0).findViewById(R.id.playlist_cell_left_button).performClick();
        confirm();
        Launch.idleUntil(() -> trackList(main).getChildCount() == 1);
        assertEquals(List.of(601), tracks(renamed));
        main.onBackPressed();
        Launch.idleUntil(() -> top(main) instanceof MyLibraryFragment && shows(library(main), renamed));

        // Delete it: the page closes and the list drops it.
        BrowsingTest.cell(library(main), renamed).performClick();
        Launch.idleUntil(() -> top(main) instanceof MagazineFragment && trackList(main).getChildCount() == 1);
        // On a playlist page the left button deletes the whole playlist after confirmation and
        // pops back to the library.
        top(main).getView().findViewById(R.id.left_button).performClick();
        confirm();
        // The playlist made at the start must still be listed, so only the deleted one is gone.
        Launch.idleUntil(() -> top(main) instanceof MyLibraryFragment && shows(library(main), other) && !shows(library(main), renamed));
        assertNull(playlist(renamed));
    }

    @Test
    public void aRefusedChangeReportsFailureAndKeepsTheList() {
        launchAsMember("reader@example.com", "reader123");
        Object before = UserInfo.getInstance().getPresets();
        // The array is a one-slot holder that the callback lambda can write to. It stays null
        // until the answer arrives.
        Boolean[] result = new Boolean[1];
        // No playlist has the id 999_999, so the server refuses the rename and the callback
        // receives false.
        PresetsHandler.getInstance().updatePlaylistName(UserInfo.getContext(), 999_999, "不存在", ok -> result[0] = ok);
        Launch.idleUntil(() -> result[0] != null);
        assertFalse(result[0]);
        // assertSame checks that the presets object was not replaced, not merely that its contents
        // are equal.
        assertSame(before, UserInfo.getInstance().getPresets());
    }

    /** My library's list, scrolled to its end as the user does to reach the newest playlist. */
    private static RecyclerView library(BottomNavigationActivity main) {
        RecyclerView list = (RecyclerView) top(main).getView();
        // Scrolling to the last position lays out the newest cell. On an empty adapter this
        // position would be -1.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Idling the looper lets the scroll lay out its cells before their texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static RecyclerView trackList(BottomNavigationActivity main) {
        return top(main).getView().findViewById(R.id.playlist);
    }

    /**
     * True only when one text in the view equals the given text exactly, not when it merely
     * contains it.
     */
    private static boolean shows(View view, String text) {
        return BrowsingTest.texts(view).contains(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types into the DialogX input dialog on show and taps its OK button. */
    private static void input(String text) {
        // The dialog's views exist only after it is shown, so the wait covers both the dialog and
        // its impl.
        Launch.idleUntil(() -> current() != null && current().getDialogImpl() != null);
        InputDialog dialog = current();
        dialog.getDialogImpl().txtInput.setText(text);
        dialog.getDialogImpl().btnSelectPositive.performClick();
        // The method returns only once the dialog has left the top of the running list, so a
        // following input cannot act on this same dialog.
        Launch.idleUntil(() -> current() != dialog);
    }

    private static InputDialog current() {
        List<BaseDialog> running = BaseDialog.getRunningDialogList();
        // The newest running dialog is last in the list. The cast throws if that dialog is not an
        // InputDialog.
        return running == null || running.isEmpty() ? null : (InputDialog) running.get(running.size() - 1);
    }

    /** Chooses the playlist in the bottom sheet on show. */
    private static void pick(String name) {
        // The latest dialog is the bottom sheet opened by the add button. Its list loads
        // asynchronously, hence the wait for the name.
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.show_my_library_content_view);
        Launch.idleUntil(() -> shows(list, name));
        BrowsingTest.cell(list, name).performClick();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The member's playlist of that name as the server holds it, or null. */
    private static JsonNode playlist(String name) {
        // If the answer has no "data", Jackson's path gives a missing node that iterates as empty,
        // and the method returns null.
        for (JsonNode p : post("playlist/listWithTrack", "").path("data")) {
            if (p.path("playlist_name").asText().equals(name)) {
                return p;
            }
        }
        return null;
    }

    /** How many tracks the app's own playlist set holds for that playlist, once its answer came. */
    private static int appTracks(String name) {
        // Returns -1 when the app holds no playlist of that name; when several share the name,
        // only the first is counted.
        return UserInfo.getInstance().getPresets().getPlaylists().stream().filter(p -> p.getPlaylistName().equals(name))
                .mapToInt(p -> p.getAudioList().size()).findFirst().orElse(-1);
    }

    private static List<Integer> tracks(String name) {
        List<Integer> ids = new ArrayList<>();
        JsonNode p = playlist(name);
        if (p != null) {
            p.path("audio_list").forEach(a -> ids.add(a.path("audio_id").asInt()));
        }
        return ids;
    }

    /** A request of the member's, as another device of theirs would make it. */
    private static JsonNode post(String route, String fields) {
        try {
            // Routes go under `/api/audiobook/v2/`; for example, "playlist/add" becomes
            // `<baseUrl>/api/audiobook/v2/playlist/add`.
            HttpURLConnection http = (HttpURLConnection) new URL(Launch.server().baseUrl() + "/api/audiobook/v2/" + route).openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                // The body is built by string concatenation: `post("playlist/add",
                // "\"playlist_name\":\"x\"")` sends
                // `{"access_token":"<token>","playlist_name":"x"}`, and empty fields send the
                // token alone.
                out.write(("{\"access_token\":\"" + UserInfo.getInstance().getAccessToken() + "\""
                        + (fields.isEmpty() ? "" : "," + fields) + "}").getBytes(StandardCharsets.UTF_8));
            }
            return new ObjectMapper().readTree(http.getInputStream());
        } catch (IOException e) {
            // I/O failures are rethrown unchecked so they fail the test without a throws clause.
            throw new UncheckedIOException(e);
        }
    }
}
