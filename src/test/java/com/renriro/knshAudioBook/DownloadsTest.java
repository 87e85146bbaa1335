/*
 * Covers downloading as a member. One track of a free issue and all tracks of an assigned issue
 * are saved to the app's files directory and compared byte for byte with the stub server's copies.
 * They are then found in the library's downloads list and deleted, one by a single track and the
 * other as a whole issue. openIssue navigates from home to an issue, downloaded waits for and
 * verifies a file, and confirm accepts the dialog each deletion raises.
 */
package com.renriro.knshAudioBook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.renriro.knshAudioBook.activity.BottomNavigationActivity;
import com.renriro.knshAudioBook.fragment.HomePageFragment;
import com.renriro.knshAudioBook.fragment.MagazineFragment;
import com.renriro.knshAudioBook.fragment.MyLibraryFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import stubhost.Launch;

public class DownloadsTest extends AppTest {

    @Test
    public void aMemberDownloadsATrackAndAnIssueFindsThemAndDeletesThem() throws IOException {
        BottomNavigationActivity main = launchAsMember("reader@example.com", "reader123");
        openTab(main, R.id.navigation_homepage);

        // One track of the free issue.
        openIssue(main, R.id.home_area_free, "精選試聽", "健康小百科");
        // A track cell's left button downloads that track alone.
        tracks(main).getChildAt(0).findViewById(R.id.playlist_cell_left_button).performClick();
        File track = downloaded(main, "F202405-601.mp3");

        // The whole of the issue assigned to the member, from 暢銷排行.
        main.onBackPressed();
        // Two back presses return through the free area to the home page, and only from there can
        // the rank area be opened.
        Launch.idleUntil(() -> top(main).getView() != null && shows(top(main).getView(), "精選試聽"));
        main.onBackPressed();
        Launch.idleUntil(() -> top(main) instanceof HomePageFragment);
        openIssue(main, R.id.home_area_rank, "經典回顧", "旅行誌 四月號");
        // The page-level left_button downloads every track of the issue, so both files are
        // awaited.
        top(main).getView().findViewById(R.id.left_button).performClick();
        // Only the first file is kept, for the existence check after its single-track delete.
        File first = downloaded(main, "C202404-301.mp3");
        downloaded(main, "C202404-302.mp3");

        // Both are under 已下載 in my library; delete a track of one and the whole other.
        openTab(main, R.id.navigation_playlist);
        ((RecyclerView) top(main).getView()).getChildAt(1).performClick();
        // The second library entry is opened, and both issues must be listed before the test goes
        // on.
        Launch.idleUntil(() -> top(main) instanceof MyLibraryFragment && shows(top(main).getView(), "健康小百科")
                && shows(top(main).getView(), "旅行誌 四月號"));
        // Recreated by the system, the list is still the downloads.
        recreateTop(main);
        Launch.idleUntil(() -> shows(top(main).getView(), "健康小百科") && shows(top(main).getView(), "旅行誌 四月號"));
        BrowsingTest.cell((RecyclerView) top(main).getView(), "旅行誌 四月號").performClick();
        // Two track cells show that both downloaded tracks are listed before one is deleted.
        Launch.idleUntil(() -> top(main) instanceof MagazineFragment && tracks(main).getChildCount() == 2);
        // On a downloaded track, the same left button deletes, and it asks first, hence confirm.
        tracks(main).getChildAt(0).findViewById(R.id.playlist_cell_left_button).performClick();
        confirm();
        Launch.idleUntil(() -> tracks(main).getChildCount() == 1);
        // One cell left and the first file gone show that the delete removed both the list entry
        // and the file, while the other track stays.
        assertFalse(first.exists());
        assertTrue(shows(tracks(main), "部落的餐桌"));

        main.onBackPressed();
        Launch.idleUntil(() -> top(main) instanceof MyLibraryFragment && shows(top(main).getView(), "健康小百科"));
        BrowsingTest.cell((RecyclerView) top(main).getView(), "健康小百科").performClick();
        Launch.idleUntil(() -> top(main) instanceof MagazineFragment && tracks(main).getChildCount() == 1);
        // The issue-level button deletes the whole issue. After confirming, the app itself returns
        // to the library, where the test waits for the issue to vanish.
        top(main).getView().findViewById(R.id.left_button).performClick();
        confirm();
        Launch.idleUntil(() -> top(main) instanceof MyLibraryFragment && !shows(top(main).getView(), "健康小百科"));
        assertFalse(track.exists());
        assertTrue(shows(top(main).getView(), "旅行誌 四月號"));
    }

    /** From the home page: the area, then the issue in the named row. */
    private static void openIssue(BottomNavigationActivity main, int area, String row, String title) {
        top(main).getView().findViewById(area).performClick();
        // The row and the title must both be shown first, because cell searches only laid-out
        // children.
        Launch.idleUntil(() -> top(main).getView() != null && top(main).getView().findViewById(R.id.magazine_view_pager) != null
                && shows(top(main).getView(), row) && shows(top(main).getView(), title));
        View rowView = BrowsingTest.cell(top(main).getView().findViewById(R.id.magazine_view_pager), row);
        // The title is searched inside the row's own magazineRecyclerView, so a same-named issue
        // in another row cannot match.
        BrowsingTest.cell(rowView.findViewById(R.id.magazineRecyclerView), title).performClick();
        // At least one bound track lets callers click the first cell right away.
        Launch.idleUntil(() -> top(main) instanceof MagazineFragment && tracks(main).getChildCount() > 0);
    }

    /** Waits for the file in the app's files dir and checks it holds what the server serves. */
    private static File downloaded(BottomNavigationActivity main, String name) throws IOException {
        File file = new File(main.getFilesDir(), name);
        // Only existence is awaited; the comparison below then checks the content.
        Launch.idleUntil(file::exists);
        // The file is fetched again from the stub server's /files/audio path, and the two byte
        // arrays must be equal.
        try (InputStream served = new URL(Launch.server().baseUrl() + "/files/audio/" + name).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
        return file;
    }

    private static RecyclerView tracks(BottomNavigationActivity main) {
        return top(main).getView().findViewById(R.id.playlist);
    }

    private static boolean shows(View view, String text) {
        return BrowsingTest.texts(view).contains(text);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
