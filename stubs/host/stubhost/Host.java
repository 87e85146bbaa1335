/*
 * Host stand-in: the parts of the Android host that Robolectric does not play by itself for the
 * player. (1) Service binding: the system would create the app's MusicService, keep it alive and
 * hand its binder to the MediaBrowser that binds it; here the service is created, held, and its
 * binder registered for that bind intent. (2) The device's audio decoder: ShadowMediaPlayer asks
 * what each data source holds; this one reads the source (an http URL or a file) and measures it
 * by walking its MPEG audio frames; a source it cannot read or parse fails as on a device. The
 * media session routing is in MediaRouting. The start and the tests call Host.prepare(app) before
 * starting StartActivity.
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
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Host {
    /** The running service; the system holds it while it is bound (its binder only refers to it weakly). */
    private static MusicService service;

    public static void prepare(Application app) {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            String source = ReflectionHelpers.getField(dataSource, "dataSource");
            long durationMs = mpegDurationMs(source);
            return durationMs > 0 ? new ShadowMediaPlayer.MediaInfo((int) durationMs, 0) : null;
        });

        service = Robolectric.buildService(MusicService.class).create().get();
        Intent bindIntent = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)
                .setComponent(new ComponentName(app, MusicService.class));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindIntent, bindIntent.getComponent(),
                service.onBind(bindIntent));
    }

    private static final int[][] LAYER3_KBPS = {
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},   // MPEG 1
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};      // MPEG 2 and 2.5
    private static final int[][] SAMPLE_RATES = {{11025, 12000, 8000}, null, {22050, 24000, 16000}, {44100, 48000, 32000}};

    /**
     * Length of an MPEG audio (Layer III) stream: the sum of its frames' samples over their sample
     * rate, after an ID3v2 tag if there is one. 0 when the source can't be read or holds no frame.
     */
    static long mpegDurationMs(String source) {
        byte[] data;
        try (InputStream in = source.startsWith("http://") || source.startsWith("https://")
                ? new URL(source).openStream() : new FileInputStream(source)) {
            data = in.readAllBytes();
        } catch (IOException e) {
            return 0;
        }
        int p = 0;
        if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            p = 10 + ((data[6] & 0x7F) << 21 | (data[7] & 0x7F) << 14 | (data[8] & 0x7F) << 7 | data[9] & 0x7F);
        }
        double micros = 0;
        while (p + 4 <= data.length) {
            int b1 = data[p + 1] & 0xFF, b2 = data[p + 2] & 0xFF;
            int version = b1 >> 3 & 3, bitrateIndex = b2 >> 4, rateIndex = b2 >> 2 & 3;
            boolean frame = (data[p] & 0xFF) == 0xFF && (b1 & 0xE0) == 0xE0 && version != 1
                    && (b1 >> 1 & 3) == 1 && bitrateIndex != 0 && bitrateIndex != 15 && rateIndex != 3;
            if (!frame) {
                break;
            }
            int sampleRate = SAMPLE_RATES[version][rateIndex];
            int samples = version == 3 ? 1152 : 576;
            int kbps = LAYER3_KBPS[version == 3 ? 0 : 1][bitrateIndex];
            p += samples / 8 * kbps * 1000 / sampleRate + (b2 >> 1 & 1);
            micros += samples * 1_000_000.0 / sampleRate;
        }
        return Math.round(micros / 1000);
    }
}
