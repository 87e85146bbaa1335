/*
 * Tests the news tab. The app fetches news from the server and gives it to news.html as an
 * updateData(array) script. The page's gotoDetail call then opens an item either as an in-app page
 * or in the browser, chosen by its openTo value.
 */
package com.renriro.knshAudioBook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renriro.knshAudioBook.activity.BottomNavigationActivity;
import com.renriro.knshAudioBook.fragment.WebViewFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import stubhost.Launch;

public class NewsTest extends AppTest {

    @Test
    public void theNewsTabListsTheServersNewsAndTappingAnItemOpensIt() throws Exception {
        BottomNavigationActivity main = launch();
        openTab(main, R.id.navigation_category);
        WebViewFragment news = page(main);
        Launch.idleUntil(() -> lastScript(news).startsWith("updateData("));
        String script = lastScript(news);
        // The argument of updateData is a JSON array, cut out between the call's opening text and
        // its closing parenthesis.
        JSONArray items = new JSONArray(script.substring("updateData(".length(), script.length() - 1));
        assertEquals(3, items.length());
        assertEquals("五月號上架", items.getJSONObject(0).getString("title"));
        assertEquals("系統維護公告", items.getJSONObject(1).getString("title"));
        assertEquals("紙本訂戶如何綁定帳號", items.getJSONObject(2).getString("sub_title"));

        // An item sends its link and open_to as gotoDetail {link, openTo}: "app" opens it in the app ...
        send(news, "gotoDetail", tap(items.getJSONObject(0)));
        // The detail page is pushed over the news page, so the wait compares fragment identity.
        Launch.idleUntil(() -> top(main) != news);
        assertEquals(Launch.server().baseUrl() + "/pages/news1.html", top(main).getArguments().getString("url"));
        main.onBackPressed();
        // Back must return to the same news fragment instance rather than a new one.
        Launch.idleUntil(() -> top(main) == news);

        // ... and "ext" in the browser.
        send(page(main), "gotoDetail", tap(items.getJSONObject(2)));
        // The third item's openTo leads to a view intent carrying its link, and no page is pushed.
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://www.example.com/faq", browse.getDataString());
    }

    /** What news.html sends when an item is tapped. */
    private static String tap(JSONObject item) throws Exception {
        // The item's open_to field is sent under the key openTo.
        return new JSONObject().put("link", item.getString("link")).put("openTo", item.getString("open_to")).toString();
    }
}
