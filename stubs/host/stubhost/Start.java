/*
 * The start command (see README): runs the app under Robolectric, the Android host here, against
 * the stand-in API server; goes on to the main screen once the home page has loaded, prints the
 * screen's visible texts and writes a screenshot to target/start-screen.png.
 */
package stubhost;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.renriro.knshAudioBook.R;
import com.renriro.knshAudioBook.activity.BottomNavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class Start {
    @Test
    public void start() throws IOException {
        BottomNavigationActivity main = Launch.start();
        ViewPager banners = main.findViewById(R.id.home_banner_pager);
        RecyclerView rows = main.findViewById(R.id.home_promotion_list);
        Launch.idleUntil(() -> banners.getAdapter() != null && banners.getAdapter().getCount() > 0
                && rows.getAdapter().getItemCount() > 0);
        Launch.idleUntil(() -> rows.getChildCount() > 0 && banners.getChildCount() > 0
                && ((ImageView) banners.getChildAt(0).findViewById(R.id.image)).getDrawable() != null);

        View screen = main.getWindow().getDecorView();
        System.out.println("== Screen texts ==");
        printTexts(screen);
        System.out.println("(banner pager: " + banners.getAdapter().getCount() + " banners from the server)");
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: target/start-screen.png ==");
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
