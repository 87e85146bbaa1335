/*
 * Host stand-in: starts the app the way the device would for the start command and the tests.
 * The stand-in API server (stubserver.ApiServer) comes up once on a free local port and the app is
 * pointed at it through the api.host setting; then the host's part is done (Host.prepare) and
 * StartActivity is launched and followed to the activity it starts. The main looper is run by
 * hand while answers come in from the server.
 */
package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.renriro.knshAudioBook.activity.BottomNavigationActivity;
import com.renriro.knshAudioBook.activity.StartActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

public class Launch {
    private static ApiServer server;

    /** The stand-in server of this run; the app's requests go to it. */
    public static ApiServer server() {
        if (server == null) {
            try {
                server = ApiServer.start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("api.host", server.baseUrl());
        }
        return server;
    }

    /** Launches StartActivity and returns the main screen it opens. */
    public static BottomNavigationActivity start() {
        server();
        Host.prepare(RuntimeEnvironment.getApplication());
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        return (BottomNavigationActivity) next(start);
    }

    /** Creates and shows the activity that the given one started last. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until done holds, as the device would while answers arrive. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
