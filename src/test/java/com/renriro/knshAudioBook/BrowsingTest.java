/*
 * Exercises browsing from the home page through area screens to an issue page against the stub
 * server, idling with Launch.idleUntil after each click because screen content arrives later. Each
 * screen is rebuilt with recreateTop and its content checked again. The helpers read the shown
 * view tree by text. cell and texts are package-visible, and the other tests in this package reuse
 * them.
 */
package com.renriro.knshAudioBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.renriro.knshAudioBook.activity.BottomNavigationActivity;
import com.renriro.knshAudioBook.fragment.HappyAreaCategorySelectFragment;
import com.renriro.knshAudioBook.fragment.HappyAreaSubCategoryIssueListFragment;
import com.renriro.knshAudioBook.fragment.HorizonAreaFragment;
import com.renriro.knshAudioBook.fragment.MagazineFragment;
import com.renriro.knshAudioBook.fragment.ShowAllMagazineFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubhost.Launch;

public class BrowsingTest extends AppTest {

    @Test
    public void anAreaShowsCategoryTabsAndRowsAndOpensAllOfARowAndAnIssue() {
        BottomNavigationActivity main = launch();
        top(main).getView().findViewById(R.id.home_area_rank).performClick();
        // Waiting for a row title as well as the fragment type means the rows are bound before
        // recreateTop runs, so the next wait proves that the rows come back after recreation.
        Launch.idleUntil(() -> top(main) instanceof HorizonAreaFragment && texts(list(main)).contains("經典回顧"));
        // Each screen the system recreates comes back from its arguments alone.
        recreateTop(main);
        Launch.idleUntil(() -> texts(list(main)).contains("經典回顧"));
        assertEquals("暢銷排行", toolbarTitle(main));
        TabLayout tabs = top(main).getView().findViewById(R.id.tab_layout);
        assertEquals("有聲書", tabs.getTabAt(1).getText());
        // The expected list is every visible text of the rows, in view order: a row title followed
        // by its issues' titles. Each row's check-all label is filtered out because it repeats on
        // every row. With two rows of two issues each, this gives six strings.
        assertEquals(List.of("本月排行", "生活月刊 五月號", "商業週報 第120期", "經典回顧", "旅行誌 四月號", "英語教室 三月號"),
                texts(list(main)).stream().filter(t -> !t.equals(main.getString(R.string.check_all))).toList());

        // The wait on 海邊的小鎮 makes sure the second tab's rows have replaced the first tab's before
        // the test switches back.
        tabs.getTabAt(1).select();
        Launch.idleUntil(() -> texts(list(main)).contains("海邊的小鎮"));
        // Back on the first tab its rows come from the cache at once, with no answer to wait for.
        tabs.getTabAt(0).select();
        // No idleUntil comes before this count, so the adapter must already hold the first tab's
        // two rows when select() returns.
        assertEquals(2, list(main).getAdapter().getItemCount());

        // cell only searches attached children, so the test idles until the row has been laid out
        // again.
        Launch.idleUntil(() -> texts(list(main)).contains("經典回顧"));
        View row = cell(list(main), "經典回顧");
        row.findViewById(R.id.checkAll).performClick();
        // The all-of-a-row screen must show exactly the row's two issues, in order, with no other
        // visible text.
        Launch.idleUntil(() -> top(main) instanceof ShowAllMagazineFragment
                && texts(top(main).getView()).equals(List.of("旅行誌 四月號", "英語教室 三月號")));
        recreateTop(main);
        Launch.idleUntil(() -> texts(top(main).getView()).equals(List.of("旅行誌 四月號", "英語教室 三月號")));
        assertEquals("經典回顧", toolbarTitle(main));

        // Here the screen's root view is itself the RecyclerView, so cell is given the root view
        // directly.
        cell((RecyclerView) top(main).getView(), "英語教室 三月號").performClick();
        Launch.idleUntil(() -> top(main) instanceof MagazineFragment);
        assertEquals("英語教室 三月號", toolbarTitle(main));
    }

    @Test
    public void happyAreaShowsCategoriesThenSubCategoryTabsWithTheirIssues() {
        BottomNavigationActivity main = launch();
        top(main).getView().findViewById(R.id.home_area_happy).performClick();
        Launch.idleUntil(() -> top(main) instanceof HappyAreaCategorySelectFragment
                && ((RecyclerView) top(main).getView()).getChildCount() == 2);
        recreateTop(main);
        Launch.idleUntil(() -> ((RecyclerView) top(main).getView()).getChildCount() == 2);

        ((RecyclerView) top(main).getView()).getChildAt(0).performClick();
        // Clicking the first category opens its first sub-category tab, which lists a single
        // issue.
        Launch.idleUntil(() -> top(main) instanceof HappyAreaSubCategoryIssueListFragment
                && texts(list(main)).equals(List.of("睡前故事：月亮船")));
        recreateTop(main);
        Launch.idleUntil(() -> texts(list(main)).equals(List.of("睡前故事：月亮船")));
        assertEquals("親子故事", toolbarTitle(main));
        TabLayout tabs = top(main).getView().findViewById(R.id.tab_layout);
        assertEquals("兒歌唱遊", tabs.getTabAt(1).getText());

        tabs.getTabAt(1).select();
        // The one issue shares the tab's name. list() reads only magazine_view_pager, so the tab
        // labels never enter these texts.
        Launch.idleUntil(() -> texts(list(main)).equals(List.of("兒歌唱遊")));
        cell(list(main), "兒歌唱遊").performClick();
        Launch.idleUntil(() -> top(main) instanceof MagazineFragment);
        assertEquals("兒歌唱遊", toolbarTitle(main));
        // The assertion accepts either GONE or INVISIBLE for the publish time.
        assertTrue(top(main).getView().findViewById(R.id.publish_time).getVisibility() != View.VISIBLE);
    }

    /** The list of an area or sub-category screen. */
    private static RecyclerView list(BottomNavigationActivity main) {
        // This returns null while the top screen has no such view. texts(null) then gives an empty
        // list, so waits keep polling instead of throwing.
        return top(main).getView().findViewById(R.id.magazine_view_pager);
    }

    /** The item of the list that shows the text. */
    static View cell(RecyclerView list, String text) {
        // Only attached children are searched, and the first item whose texts contain the string
        // wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no item shows " + text);
    }

    private static String toolbarTitle(BottomNavigationActivity main) {
        // The title view belongs to the activity's layout, not to any fragment's view.
        return ((TextView) main.findViewById(R.id.toolbarTitle)).getText().toString();
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only the view's own visibility is checked. A visible TextView inside a hidden parent is
        // still collected, and buttons count because they are TextViews.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        // The ViewGroup check sits in the loop condition, so leaves and null skip the loop; the
        // traversal is depth-first.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
