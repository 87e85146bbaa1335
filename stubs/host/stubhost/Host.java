/*
 * Host stand-in: the parts of the Android host that Robolectric does not play by itself for the
 * player. (1) Service binding: the system would start the app's MusicService and hand its binder
 * to the MediaBrowser that binds it; here the service is created and its binder registered for
 * that bind intent. (2) The device's audio decoder: ShadowMediaPlayer is told what each data
 * source holds (a track of TRACK_DURATION_MS). The media session routing is in MediaRouting.
 * The start runner and the tests call Host.prepare(app) before starting StartActivity.
 */
package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import androidx.media.MediaBrowserServiceCompat;

import com.renriro.knshAudioBook.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

public class Host {
    /** Length the decoder stand-in reports for every audio source. */
    public static final int TRACK_DURATION_MS = 180_000;

    public static void prepare(Application app) {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(TRACK_DURATION_MS, 0));

        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        Intent bindIntent = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)
                .setComponent(new ComponentName(app, MusicService.class));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindIntent, bindIntent.getComponent(),
                service.onBind(bindIntent));
    }
}
