/*
 * Host stand-in: starts the app the way the device would for the start command and the tests.
 * The stand-in API server (stubserver.ApiServer) comes up once on a free local port and the app is
 * pointed at it through the api.host setting; then the host's part is done (Host.prepare) and
 * StartActivity is launched and followed to the activity it starts. The main looper is run by
 * hand while answers come in from the server, and at a test's end until nothing of the app's is
 * still on the way (settle).
 */
package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.renriro.knshAudioBook.activity.BottomNavigationActivity;
import com.renriro.knshAudioBook.activity.StartActivity;
import com.renriro.knshAudioBook.internet.VolleyRequest;
import com.renriro.knshAudioBook.service.logmanager.ActionLogManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
        // Unlike a device, which would keep waiting, this fails after 15 seconds of wall-clock
        // time.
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

    /**
     * Ends a test's part: runs the main looper until the app has nothing on the way (quiet) three
     * checks in a row, then ends the image loads, whose finish can't be seen from outside, and
     * delivers what they finished. Robolectric clears the main looper between tests, but not the
     * threads that post to it: an answer still on the way would land in the next test.
     */
    public static void settle() {
        int[] quietChecks = {0};
        BooleanSupplier settled = () -> (quietChecks[0] = quiet() ? quietChecks[0] + 1 : 0) >= 3;
        idleUntil(settled);
        Glide.tearDown();
        quietChecks[0] = 0;
        idleUntil(settled);
    }

    /**
     * True when nothing of the app's is on the way: nothing due on the main looper, no Volley
     * request in flight or with its answer undelivered, no action log waiting for the monitor
     * thread, and no other thread running the app's or the downloader's code (a ResponseListener
     * handling an answer, a file being written, a download); the monitor sleeping between rounds
     * is waiting, not working.
     */
    private static boolean quiet() {
        if (!shadowOf(Looper.getMainLooper()).isIdle()) {
            return false;
        }
        RequestQueue queue = requestQueue();
        if (queue != null) {
            Set<?> requests = ReflectionHelpers.getField(queue, "mCurrentRequests");
            synchronized (requests) {
                if (!requests.isEmpty()) {
                    return false;
                }
            }
        }
        ActionLogManager logs = ReflectionHelpers.getStaticField(ActionLogManager.class, "instance");
        if (logs != null && !ReflectionHelpers.<List<?>>getField(logs, "logQueue").isEmpty()) {
            return false;
        }
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                String type = frame.getClassName();
                if (type.startsWith("com.renriro.knshAudioBook.") || type.startsWith("com.downloader.")) {
                    if (!type.startsWith(ActionLogManager.class.getName())
                            || thread.getKey().getState() != Thread.State.TIMED_WAITING) {
                        return false;
                    }
                    break;
                }
            }
        }
        return true;
    }

    /** The app's Volley queue (VolleyRequest keeps it private); null before the first request. */
    public static RequestQueue requestQueue() {
        return ReflectionHelpers.getStaticField(VolleyRequest.class, "queue");
    }
}
