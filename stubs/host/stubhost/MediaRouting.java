/*
 * Host stand-in: Android's media session routing (the system's MediaSessionService), which
 * Robolectric lacks. On a device a MediaController's calls travel through the system to the
 * MediaSession's callback, and the session's state travels back to every controller of it. Here
 * the three shadows below do the same in-process: TransportControls and sendCommand calls reach
 * the session through its own dispatch methods (so they run on the session callback's handler, as
 * on a device), and setMetadata / setPlaybackState / setQueue / setExtras / sendSessionEvent /
 * release reach the callbacks registered on each controller of that session. Registered in
 * src/test/resources/robolectric.properties.
 */
package stubhost;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.os.ResultReceiver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class MediaRouting {
    private static final Set<MediaSession> sessions = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    private static final Set<MediaController> controllers = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    // Message codes of MediaController's private handler.
    private static final int MSG_EVENT = 1;
    private static final int MSG_UPDATE_PLAYBACK_STATE = 2;
    private static final int MSG_UPDATE_METADATA = 3;
    private static final int MSG_UPDATE_QUEUE = 5;
    private static final int MSG_UPDATE_EXTRAS = 7;
    private static final int MSG_DESTROYED = 8;

    static MediaSession sessionOf(MediaController controller) {
        MediaSession.Token token = controller.getSessionToken();
        synchronized (sessions) {
            for (MediaSession session : sessions) {
                if (sameToken(session.getSessionToken(), token)) {
                    return session;
                }
            }
        }
        return null;
    }

    private static boolean sameToken(MediaSession.Token a, MediaSession.Token b) {
        if (a == null || b == null) {
            return false;
        }
        return a == b || ReflectionHelpers.getField(a, "mBinder") == ReflectionHelpers.getField(b, "mBinder");
    }

    /** Posts a state change to the callbacks of every controller of the session. */
    private static void toControllers(MediaSession session, int what, Object obj, Bundle data) {
        List<MediaController> targets = new ArrayList<>();
        synchronized (controllers) {
            for (MediaController controller : controllers) {
                if (sameToken(session.getSessionToken(), controller.getSessionToken())) {
                    targets.add(controller);
                }
            }
        }
        for (MediaController controller : targets) {
            ReflectionHelpers.callInstanceMethod(MediaController.class, controller, "postMessage",
                    ClassParameter.from(int.class, what),
                    ClassParameter.from(Object.class, obj),
                    ClassParameter.from(Bundle.class, data));
        }
    }

    /** Calls the session's package-private dispatch method for a controller's command. */
    static void toSession(MediaController controller, String dispatchMethod, ClassParameter<?>... args) {
        MediaSession session = sessionOf(controller);
        if (session == null) {
            return;
        }
        ClassParameter<?>[] all = new ClassParameter<?>[args.length + 1];
        // Every command is attributed to the app's own package, pid and uid. A device reports the
        // calling controller's identity instead; in this single process that is the same app.
        all[0] = ClassParameter.from(MediaSessionManager.RemoteUserInfo.class, new MediaSessionManager.RemoteUserInfo(
                RuntimeEnvironment.getApplication().getPackageName(), Process.myPid(), Process.myUid()));
        System.arraycopy(args, 0, all, 1, args.length);
        ReflectionHelpers.callInstanceMethod(MediaSession.class, session, dispatchMethod, all);
    }

    private static SessionShadow shadowOf(MediaSession session) {
        return session == null ? null : (SessionShadow) Shadow.extract(session);
    }

    @ForType(MediaSession.class)
    interface MediaSessionReflector {
        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);

        @Direct
        void setFlags(int flags);

        @Direct
        void setMetadata(MediaMetadata metadata);

        @Direct
        void setPlaybackState(PlaybackState state);

        @Direct
        void setQueue(List<MediaSession.QueueItem> queue);

        @Direct
        void setExtras(Bundle extras);

        @Direct
        void sendSessionEvent(String event, Bundle extras);

        @Direct
        void release();
    }

    /** The session side: keeps what the session publishes and hands it to its controllers. */
    @Implements(MediaSession.class)
    public static class SessionShadow extends ShadowMediaSession {
        @RealObject
        private MediaSession realSession;
        private int flags;
        private MediaMetadata metadata;
        private PlaybackState playbackState;
        private List<MediaSession.QueueItem> queue;
        private Bundle extras;

        private MediaSessionReflector real() {
            // A session joins the routing set only on its first shadowed call (setCallback,
            // setFlags, a state setter, sendSessionEvent or release). Until then its controllers
            // get fallback values and their commands are dropped. On a device the system reaches a
            // session from the moment it exists.
            sessions.add(realSession);
            return reflector(MediaSessionReflector.class, realSession);
        }

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            real().setCallback(callback, handler);
        }

        @Implementation
        protected void setFlags(int flags) {
            this.flags = flags;
            real().setFlags(flags);
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            this.metadata = metadata;
            real().setMetadata(metadata);
            toControllers(realSession, MSG_UPDATE_METADATA, metadata, null);
        }

        @Implementation
        protected void setPlaybackState(PlaybackState state) {
            this.playbackState = state;
            real().setPlaybackState(state);
            toControllers(realSession, MSG_UPDATE_PLAYBACK_STATE, state, null);
        }

        @Implementation
        protected void setQueue(List<MediaSession.QueueItem> queue) {
            this.queue = queue == null ? null : new ArrayList<>(queue);
            real().setQueue(queue);
            // Controllers receive the queue as the system sends it, in a ParceledListSlice.
            toControllers(realSession, MSG_UPDATE_QUEUE, this.queue == null ? null : ReflectionHelpers.callConstructor(
                    ReflectionHelpers.loadClass(MediaSession.class.getClassLoader(), "android.content.pm.ParceledListSlice"),
                    ClassParameter.from(List.class, this.queue)), null);
        }

        @Implementation
        protected void setExtras(Bundle extras) {
            this.extras = extras;
            real().setExtras(extras);
            toControllers(realSession, MSG_UPDATE_EXTRAS, extras, null);
        }

        @Implementation
        protected void sendSessionEvent(String event, Bundle extras) {
            real().sendSessionEvent(event, extras);
            toControllers(realSession, MSG_EVENT, event, extras);
        }

        @Implementation
        protected void release() {
            real().release();
            toControllers(realSession, MSG_DESTROYED, null, null);
            sessions.remove(realSession);
        }
    }

    /** The controller side: reads the session's state and sends commands to it. */
    @Implements(MediaController.class)
    public static class ControllerShadow extends ShadowMediaController {
        @RealObject
        private MediaController realController;

        @Override
        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            controllers.add(realController);
        }

        @Implementation
        protected long getFlags() {
            SessionShadow session = shadowOf(sessionOf(realController));
            return session == null ? 0 : session.flags;
        }

        @Override
        @Implementation
        protected MediaMetadata getMetadata() {
            SessionShadow session = shadowOf(sessionOf(realController));
            // With no routed session this returns the value kept by Robolectric's
            // ShadowMediaController. Otherwise it returns the very object the session was given,
            // not a parceled copy as on a device; getPlaybackState and getExtras below do the
            // same.
            return session == null ? super.getMetadata() : session.metadata;
        }

        @Override
        @Implementation
        protected PlaybackState getPlaybackState() {
            SessionShadow session = shadowOf(sessionOf(realController));
            return session == null ? super.getPlaybackState() : session.playbackState;
        }

        @Implementation
        protected List<MediaSession.QueueItem> getQueue() {
            SessionShadow session = shadowOf(sessionOf(realController));
            // Every call and every controller gets the session's one stored list, so changing the
            // returned list changes what later calls see. On a device each getQueue call unparcels
            // a fresh list.
            return session == null ? null : session.queue;
        }

        @Override
        @Implementation
        protected Bundle getExtras() {
            SessionShadow session = shadowOf(sessionOf(realController));
            return session == null ? super.getExtras() : session.extras;
        }

        @Implementation
        protected void sendCommand(String command, Bundle args, ResultReceiver cb) {
            toSession(realController, "dispatchCommand", ClassParameter.from(String.class, command),
                    ClassParameter.from(Bundle.class, args), ClassParameter.from(ResultReceiver.class, cb));
        }
    }

    /** Transport controls: each call goes to the session's callback. */
    @Implements(MediaController.TransportControls.class)
    public static class TransportControlsShadow {
        @RealObject
        private MediaController.TransportControls realControls;

        private MediaController controller() {
            return ReflectionHelpers.getField(realControls, "this$0");
        }

        @Implementation
        protected void prepare() {
            toSession(controller(), "dispatchPrepare");
        }

        @Implementation
        protected void play() {
            toSession(controller(), "dispatchPlay");
        }

        @Implementation
        protected void playFromMediaId(String mediaId, Bundle extras) {
            toSession(controller(), "dispatchPlayFromMediaId", ClassParameter.from(String.class, mediaId),
                    ClassParameter.from(Bundle.class, extras));
        }

        @Implementation
        protected void skipToQueueItem(long id) {
            toSession(controller(), "dispatchSkipToItem", ClassParameter.from(long.class, id));
        }

        @Implementation
        protected void pause() {
            toSession(controller(), "dispatchPause");
        }

        @Implementation
        protected void stop() {
            toSession(controller(), "dispatchStop");
        }

        @Implementation
        protected void seekTo(long pos) {
            toSession(controller(), "dispatchSeekTo", ClassParameter.from(long.class, pos));
        }

        @Implementation
        protected void skipToNext() {
            toSession(controller(), "dispatchNext");
        }

        @Implementation
        protected void skipToPrevious() {
            toSession(controller(), "dispatchPrevious");
        }

        @Implementation
        protected void sendCustomAction(String action, Bundle args) {
            toSession(controller(), "dispatchCustomAction", ClassParameter.from(String.class, action),
                    ClassParameter.from(Bundle.class, args));
        }
    }
}
