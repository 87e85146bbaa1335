/*
 * Checks the home page against the stub server's content: its banners, promotion rows and area
 * entries, the keyword search, and that the banner pager's Timer thread ends when the page is left
 * and a new one runs on return. home waits until the home page is on top with a view, and it is
 * called for each lookup rather than kept. banner waits for both banner pages, back returns to
 * home, and tabs, texts and find read the shown views. Unlike BrowsingTest.texts, texts here also
 * collects hidden TextViews.
 */
package com.renriro.knshAudioBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renriro.knshAudioBook.activity.BottomNavigationActivity;
import com.renriro.knshAudioBook.fragment.HappyAreaCategorySelectFragment;
import com.renriro.knshAudioBook.fragment.HomePageFragment;
import com.renriro.knshAudioBook.fragment.HorizonAreaFragment;
import com.renriro.knshAudioBook.fragment.MagazineFragment;
import com.renriro.knshAudioBook.fragment.WebViewFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import stubhost.Launch;

public class HomePageTest extends AppTest {

    @Test
    public void homeShowsTheServersBannersAndRowsAndOpensEachArea() {
        BottomNavigationActivity main = launch();
        String base = Launch.server().baseUrl();
        // Both row titles plus one issue from each must be present, so the rows are loaded before
        // any click.
        Launch.idleUntil(() -> texts(home(main)).containsAll(List.of("熱門推薦", "新上架", "生活月刊 五月號", "海邊的小鎮")));

        // Banner 1 opens its link in the app; banner 2 goes out to the browser.
        banner(main, 0).performClick();
        // The first banner opens inside the app as a WebViewFragment whose url argument points at
        // the stub server's page.
        Launch.idleUntil(() -> top(main) instanceof WebViewFragment);
        assertEquals(base + "/pages/banner1.html", top(main).getArguments().getString("url"));
        back(main);
        banner(main, 1).performClick();
        // The second banner starts an ACTION_VIEW intent, which Robolectric records instead of
        // opening a browser.
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://www.example.com/fans", browse.getDataString());

        // "check all" on the 熱門推薦 row opens the area the row refers to.
        RecyclerView rows = home(main).findViewById(R.id.home_promotion_list);
        // rows is looked up once, and idling until it has children means the first row is bound
        // before its checkAll is clicked.
        Launch.idleUntil(() -> rows.getChildCount() > 0);
        rows.getChildAt(0).findViewById(R.id.checkAll).performClick();
        // tabs gives an empty list until the new screen's TabLayout exists, so this wait also
        // covers the switch.
        Launch.idleUntil(() -> tabs(main).contains("雜誌"));
        // The row's target category arrives in the defaultCategoryId argument.
        assertEquals("RA1", top(main).getArguments().getString("defaultCategoryId"));
        assertEquals("暢銷排行", toolbarTitle(main));
        back(main);

        home(main).findViewById(R.id.home_area_happy).performClick();
        // The grid shows the two 歡樂聽 categories (as pictures).
        Launch.idleUntil(() -> top(main) instanceof HappyAreaCategorySelectFragment && top(main).getView() != null
                && ((RecyclerView) top(main).getView().findViewById(R.id.show_all_magazine_content_view)).getChildCount() == 2);
        // The area's title, not the home page's, is shown in the activity toolbar.
        assertEquals("歡樂聽", toolbarTitle(main));
        back(main);
        // Each remaining area must show its title and exactly these tabs, in order, before
        // returning home.
        assertArea(main, R.id.home_area_rank, "暢銷排行", List.of("雜誌", "有聲書"));
        assertArea(main, R.id.home_area_free, "免費聽", List.of("免費專區"));
        assertArea(main, R.id.home_area_subscriber, "雜誌訂戶", List.of("訂戶專屬"));
    }

    @Test
    public void aKeywordSearchListsTheMatchingIssuesAndOpensOne() {
        BottomNavigationActivity main = launch();
        ((EditText) home(main).findViewById(R.id.home_keyword)).setText("英語");
        // The keyword is typed into home_keyword before the search button is pressed.
        home(main).findViewById(R.id.home_search).performClick();
        Launch.idleUntil(() -> top(main) instanceof HorizonAreaFragment
                && texts(top(main).getView()).containsAll(List.of("英語教室 三月號", "日常英語會話")));
        assertEquals("搜尋", toolbarTitle(main));
        // An issue without the keyword must be absent, which shows that the list is filtered.
        assertFalse(texts(top(main).getView()).contains("生活月刊 五月號"));

        // find returns the matching TextView, and the loop climbs its parents to the direct child
        // of the RecyclerView, the list item that takes the click.
        View cell = find(top(main).getView(), "日常英語會話");
        while (!(cell.getParent() instanceof RecyclerView)) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        Launch.idleUntil(() -> top(main) instanceof MagazineFragment);
        assertEquals("日常英語會話", toolbarTitle(main));
    }

    @Test
    public void theBannersStopTurningWhenTheHomePageIsLeftAndTurnAgainOnReturn() throws Exception {
        // Timer threads already alive form a baseline, so only threads started after launch are
        // checked.
        Set<Thread> before = timers();
        BottomNavigationActivity main = launch();
        // banner waits until both pages exist, and by then the pager's timer has started.
        banner(main, 0);
        Set<Thread> turning = timers();
        turning.removeAll(before);
        assertFalse(turning.isEmpty());

        openTab(main, R.id.navigation_category);
        for (Thread timer : turning) {
            // Each new timer has up to five seconds to end after the home page is left.
            timer.join(5_000);
            assertFalse(timer.isAlive());
        }
        openTab(main, R.id.navigation_homepage);
        banner(main, 0);
        Set<Thread> again = timers();
        again.removeAll(before);
        // getAllStackTraces lists only live threads, so the ended timers drop out, and a match
        // means at least one new Timer thread is running.
        assertTrue(again.stream().anyMatch(Thread::isAlive));
    }

    /** The live java.util.Timer threads (the banner pager turns its pages from one). */
    private static Set<Thread> timers() {
        // java.util.Timer names its threads "Timer-" followed by a number when it is given no
        // name.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    private static void assertArea(BottomNavigationActivity main, int entry, String title, List<String> categories) {
        home(main).findViewById(entry).performClick();
        // The tab list must equal the expected one exactly, in order.
        Launch.idleUntil(() -> top(main) instanceof HorizonAreaFragment && tabs(main).equals(categories));
        assertEquals(title, toolbarTitle(main));
        back(main);
    }

    /** The home page's view, once it is shown again. */
    private static View home(BottomNavigationActivity main) {
        // getView() can be null while the home page is being shown again, so both conditions are
        // awaited.
        Launch.idleUntil(() -> top(main) instanceof HomePageFragment && top(main).getView() != null);
        return top(main).getView();
    }

    /** A page of the banner pager, once both of the server's banners are in it. */
    private static View banner(BottomNavigationActivity main, int index) {
        // The pager is looked up again each time, so a rebuilt home view is used.
        Launch.idleUntil(() -> ((ViewPager) home(main).findViewById(R.id.home_banner_pager)).getChildCount() == 2);
        return ((ViewPager) home(main).findViewById(R.id.home_banner_pager)).getChildAt(index);
    }

    private static void back(BottomNavigationActivity main) {
        main.onBackPressed();
        Launch.idleUntil(() -> top(main) instanceof HomePageFragment);
    }

    private static List<String> tabs(BottomNavigationActivity main) {
        List<String> names = new ArrayList<>();
        View view = top(main).getView();
        TabLayout tabLayout = view == null ? null : view.findViewById(R.id.tab_layout);
        // A null view or TabLayout ends the loop at once, giving an empty list rather than an
        // exception.
        for (int i = 0; tabLayout != null && i < tabLayout.getTabCount(); i++) {
            // String.valueOf turns a missing tab text into "null" instead of throwing.
            names.add(String.valueOf(tabLayout.getTabAt(i).getText()));
        }
        return names;
    }

    private static String toolbarTitle(BottomNavigationActivity main) {
        return ((TextView) main.findViewById(R.id.toolbarTitle)).getText().toString();
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Visibility is not checked, so texts of hidden views are included.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private static View find(View view, String text) {
        // Only an exact match on the whole text counts; the search is depth-first and returns the
        // first hit, or null.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
