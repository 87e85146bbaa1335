/*
 * Robolectric tests of audio playback. A book parsed from JSON is started through
 * BottomNavigationActivity.playAudio. The tests then drive the mini player, PlayerActivity, the
 * media session's transport controls, repeat modes, the sleep timer and the seek bar. They advance
 * the main looper's clock so that tracks end. The idleFor durations are chosen around track
 * lengths of 95, 80 and 70 seconds. The first test ends by waiting for the played track's action
 * log to reach the server.
 */
package com.renriro.knshAudioBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.renriro.knshAudioBook.activity.BottomNavigationActivity;
import com.renriro.knshAudioBook.activity.PlayerActivity;
import com.renriro.knshAudioBook.activity.SingleStackActivity;
import com.renriro.knshAudioBook.datatypes.IssueKind;
import com.renriro.knshAudioBook.modelv2.AudioBook;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import stubhost.Launch;

public class PlaybackTest extends AppTest {
    private static void idle() {
        // Runs only work that is already due on the main looper and does not move the clock, so
        // tracks don't advance.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int image(View root, int id) {
        // The resource a drawable was created from, which tells the play, pause, repeat and clock
        // icons apart.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Issue A202405 of the stand-in server: tracks of 95, 80 and 70 seconds. */
    private static AudioBook book() throws Exception {
        String base = Launch.server().baseUrl();
        // Single quotes become double quotes after the concatenation, and Jackson then maps the
        // JSON onto AudioBook.
        return new ObjectMapper().readValue(("{'type':'RA','issue_id':'A202405','issue_title':'生活月刊 五月號',"
                + "'period_name':'2024年5月號','cover':'" + base + "/files/image/A202405.png','audio_list':["
                + "{'audio_id':101,'audio_name':'當季食材怎麼挑','file_name':'" + base + "/files/audio/A202405-101.mp3','duration_value':95},"
                + "{'audio_id':102,'audio_name':'十分鐘居家整理','file_name':'" + base + "/files/audio/A202405-102.mp3','duration_value':80},"
                + "{'audio_id':103,'audio_name':'城市散步路線','file_name':'" + base + "/files/audio/A202405-103.mp3','duration_value':70}]}")
                .replace('\'', '"'), AudioBook.class);
    }

    /** Starts the app and plays the book's track at index from 暢銷排行. */
    private static BottomNavigationActivity playing(int index, String name) throws Exception {
        BottomNavigationActivity main = Launch.start();
        idle();
        // Animations off, as for any UI test: the seek bar's animator would otherwise run the clock to each track's end.
        ValueAnimator.setDurationScale(0f);
        AudioBook book = book();
        // index chooses the track in the book's 暢銷排行 list, and name is that track's title.
        main.playAudio(book, book.getItemList(IssueKind.暢銷排行, false), index, name);
        idle();
        return main;
    }

    @Test
    public void playsABookThroughTheMiniPlayerAndThePlayer() throws Exception {
        BottomNavigationActivity main = playing(1, "十分鐘居家整理");
        View mini = main.findViewById(R.id.mediaController);
        assertEquals(View.VISIBLE, mini.getVisibility());
        assertEquals("十分鐘居家整理", text(mini, R.id.title));
        // 80 seconds shown as minutes and seconds.
        assertEquals("1:20", text(mini, R.id.duration));

        // The listener list is read by reflection, so registrations can be counted before the
        // player opens and after it closes.
        List<?> callbacks = ReflectionHelpers.getField(PlayerHelper.getInstance().getMediaBrowserHelper(), "callbacks");
        int shown = callbacks.size();
        mini.performClick();
        // Launch.next returns the activity that the click started.
        Activity player = Launch.next(main);
        assertTrue(player instanceof PlayerActivity);
        idle();
        assertEquals("十分鐘居家整理", text(player.getWindow().getDecorView(), R.id.audio_title));
        assertEquals("2024年5月號", text(player.getWindow().getDecorView(), R.id.magazine_title));
        assertEquals(R.drawable.icon_popup_pause_n, image(player.getWindow().getDecorView(), R.id.player_play));
        View screen = player.getWindow().getDecorView();

        // From track 102, next goes to 103, and two presses of previous then reach 101; the mini
        // player follows the same session.
        screen.findViewById(R.id.next).performClick();
        idle();
        assertEquals("城市散步路線", text(screen, R.id.audio_title));
        screen.findViewById(R.id.previous).performClick();
        idle();
        screen.findViewById(R.id.previous).performClick();
        idle();
        assertEquals("當季食材怎麼挑", text(screen, R.id.audio_title));
        assertEquals("當季食材怎麼挑", text(mini, R.id.title));

        // The button toggles: the first press pauses and shows the play icon, in both players, and
        // the second resumes.
        screen.findViewById(R.id.player_play_button).performClick();
        idle();
        assertEquals(R.drawable.icon_popup_play_n, image(screen, R.id.player_play));
        assertEquals(R.drawable.icon_popup_play_n, image(mini, R.id.player_play));
        screen.findViewById(R.id.player_play_button).performClick();
        idle();
        assertEquals(R.drawable.icon_popup_pause_n, image(screen, R.id.player_play));

        SeekBar seekBar = screen.findViewById(R.id.app_compat_seek_bar);
        // Progress is in milliseconds: 60 000 is 60 s into the 95 s first track, which leaves 35
        // s.
        seekBar.setProgress(60_000);
        // setProgress only moves the thumb; the seek happens when the listener's stop-tracking
        // call runs.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle();

        int[] modes = {PlaybackStateCompat.REPEAT_MODE_ALL, PlaybackStateCompat.REPEAT_MODE_ONE, PlaybackStateCompat.REPEAT_MODE_NONE};
        int[] icons = {R.drawable.icon_player_repeat_album_n, R.drawable.icon_player_repeat_song_n, R.drawable.icon_player_repeat_no_n};
        // Each click moves on one mode. The icon shows the mode just set, and getNextRepeatMode
        // gives the one after it, modes[(i + 1) % 3]: at i = 0 the album icon shows and the next
        // mode is ONE.
        for (int i = 0; i < 3; i++) {
            screen.findViewById(R.id.repeat).performClick();
            idle();
            assertEquals(icons[i], image(screen, R.id.repeat));
            assertEquals(modes[(i + 1) % 3], PlayerHelper.getInstance().getNextRepeatMode());
        }

        screen.findViewById(R.id.clock_layout).performClick();
        idle();
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        ((NumberPicker) sheet.findViewById(R.id.numPicker)).setValue(1);
        // Picker value 1 is confirmed; 30.5 s later the countdown reads 00:30, which fits a
        // one-minute timer.
        sheet.findViewById(R.id.clock_button).performClick();
        idle();
        assertEquals(R.drawable.ic_clock_set, image(screen, R.id.clock_setting));
        // At 30.5 s the first track, which had 35 s left, is still playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30_500));
        assertEquals("00:30", text(screen, R.id.clock_status_description));
        assertEquals("當季食材怎麼挑", text(screen, R.id.audio_title));
        assertEquals(R.drawable.icon_popup_pause_n, image(screen, R.id.player_play));
        // Another 31 s passes both the first track's end at 35 s and the timer's end at 60 s,
        // which pauses playback and resets the clock display.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // The seek left 35 s of the first track, so it ended and the next one played until the timer paused it.
        assertEquals("十分鐘居家整理", text(screen, R.id.audio_title));
        assertEquals(R.drawable.icon_popup_play_n, image(screen, R.id.player_play));
        assertEquals(R.drawable.ic_clock_not_set, image(screen, R.id.clock_setting));
        assertEquals("定時", text(screen, R.id.clock_status_description));

        screen.findViewById(R.id.playlist).performClick();
        // The playlist button starts SingleStackActivity with the book under the "magazine" extra.
        Intent playbook = shadowOf(player).getNextStartedActivity();
        assertEquals(SingleStackActivity.class.getName(), playbook.getComponent().getClassName());
        assertEquals("A202405", ((AudioBook) playbook.getParcelableExtra("magazine")).getIssueId());
        idle();
        // imageView3 finishes the player; the lifecycle is then driven to destroy by hand.
        screen.findViewById(R.id.imageView3).performClick();
        assertTrue(player.isFinishing());
        // Closed, the player leaves nothing registered on the shared connection.
        ReflectionHelpers.<ActivityController<?>>getField(shadowOf(player), "controller").pause().stop().destroy();
        // The list is back at its count from before the player opened.
        assertEquals(shown, callbacks.size());

        // The wait polls the server's logs for action 1 on the first track played, with the book's
        // type RA, its issue id, and 0 for the download area.
        Launch.idleUntil(() -> Launch.server().actionLogs().stream().anyMatch(log ->
                log.path("action").asText().equals("1") && log.path("audio_title").asText().equals("十分鐘居家整理")
                        && log.path("issue_id").asText().equals("A202405") && log.path("from_issue_area").asText().equals("RA")
                        && log.path("in_download_area").asInt() == 0));
    }

    @Test
    public void repeatModeDecidesWhatFollowsTheEndOfATrack() throws Exception {
        BottomNavigationActivity main = playing(2, "城市散步路線");
        View mini = main.findViewById(R.id.mediaController);
        MediaControllerCompat.TransportControls controls = PlayerHelper.getInstance().getMediaBrowserHelper().getTransportControls();

        // ALL: 71 s ends the 70 s last track and wraps around to the first.
        controls.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ALL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(71));
        assertEquals("當季食材怎麼挑", text(mini, R.id.title));

        // ONE: 96 s passes the first track's 95 s, yet the same track restarts and keeps playing.
        controls.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(96));
        assertEquals("當季食材怎麼挑", text(mini, R.id.title));
        assertEquals(R.drawable.icon_popup_pause_n, image(mini, R.id.player_play));

        controls.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_NONE);
        // NONE: previous on the first track stays there.
        controls.skipToPrevious();
        idle();
        assertEquals("當季食材怎麼挑", text(mini, R.id.title));
        // Three presses of next from the first track stop at the last one instead of wrapping.
        controls.skipToNext();
        controls.skipToNext();
        controls.skipToNext();
        idle();
        assertEquals("城市散步路線", text(mini, R.id.title));
        // With NONE, the end of the last track stops playback on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(71));
        assertEquals("城市散步路線", text(mini, R.id.title));
        assertEquals(R.drawable.icon_popup_play_n, image(mini, R.id.player_play));
    }

    @Test
    public void theSeekBarOfAPlayerShownWithoutTheConnectionCanBeDragged() throws Exception {
        BottomNavigationActivity main = playing(0, "當季食材怎麼挑");
        main.findViewById(R.id.mediaController).performClick();
        Activity player = Launch.next(main);
        idle();

        // The system destroys the main screen behind the player, which closes the shared
        // connection, and then recreates the player (a rotation): its seek bar gets no controller.
        ReflectionHelpers.<ActivityController<?>>getField(shadowOf(main), "controller").pause().stop().destroy();
        // recreate returns a new player instance, which replaces the old one from here on.
        player = ReflectionHelpers.<ActivityController<?>>getField(shadowOf(player), "controller").recreate().get();
        idle();
        SeekBar seekBar = player.findViewById(R.id.app_compat_seek_bar);
        // The listener is called directly, as a drag would, and the thumb is moved to the end
        // between the start and stop calls.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        seekBar.setProgress(seekBar.getMax());
        // Letting go of the thumb must not crash the player.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle();
    }
}
