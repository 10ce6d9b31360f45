/*
 * Runs the JsonData player screen under Robolectric against a local ListServer on stubs/server,
 * which is started before and closed after each test. Every test goes through launch, which
 * fetches a list and waits for its progress dialog. Each test then drives the screen by clicks,
 * row taps, looper idling and fake call states, and checks the MediaPlayer shadow, the row texts
 * and the play button's icon. launch keeps the ActivityController in a static field, which the
 * call-state test uses to destroy the screen. launch also makes every player report a fixed
 * duration and no preparation delay.
 */
package com.garvofen.shela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import listserver.ListServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JsonDataTest {

    /**
     * Every stream reports this length in ms. So in the skip test 6000+5000 passes the end, and
     * idleFor(DURATION) runs a track through to its completion.
     */
    static final int DURATION = 10000;
    /**
     * Stream addresses of shelaList.json's three entries in row order; the data-source checks
     * match a row's index to the element at that index here.
     */
    static final String[] URLS = {"https://data.example/app/shela1.mp3",
            "https://data.example/app/shela2.mp3", "https://data.example/app/shela3.mp3"};

    private ListServer server;
    /**
     * Static so that launch, which overwrites it on each call, can hand it to the call-state test,
     * which destroys the activity through it.
     */
    private static ActivityController<JsonData> controller;

    @Before
    public void startServer() throws Exception {
        server = new ListServer(Paths.get("stubs/server"));
    }

    @After
    public void stopServer() {
        server.close();
    }

    /**
     * Starts JsonData on a list of the stub server, with a duration for every stream and players
     * that act on a wrong call as a device does, and waits until the progress dialog closes.
     */
    static JsonData launch(String listUrl) throws InterruptedException {
        // A zero preparation delay lets a prepared player start on the next looper idle, and the
        // fixed duration gives every stream the same end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        controller = Robolectric.buildActivity(JsonData.class);
        // Set on the instance before setup runs onCreate, so the list that setup starts fetching
        // comes from this address.
        controller.get().my_url = listUrl;
        JsonData activity = controller.setup().get();
        // This covers only the player the activity already made during setup; the create listener
        // below covers players made afterwards.
        shadowOf(player(activity)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // Assumes that the latest dialog is the progress dialog shown during setup.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Polls up to 1000 times with 10 ms sleeps, about 10 s in all. The sleep gives real time
        // to work running off the main looper, and idle runs what that work posted. If the dialog
        // still shows after that, launch returns anyway.
        for (int i = 0; i < 1000 && progress.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Runs anything posted in the same pass that closed the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The text of view id in each row the list shows. */
    static List<String> rows(JsonData activity, int id) {
        ListView list = activity.getListView();
        List<String> texts = new ArrayList<>();
        // Reads child views, so only rows the ListView has laid out count, not the adapter's
        // items; the three-entry lists all fit.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    static MediaPlayer player(JsonData activity) {
        // Read anew on each call, so a check sees the field's current value; the play-button test
        // compares two reads to prove the player was kept.
        return ReflectionHelpers.getField(activity, "mediaPlayer");
    }

    private static int iconOf(View button) {
        // Identifies the icon by the resource id its background drawable was made from, which is
        // compared with R.mipmap.playicon or pauseicon.
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    private static void click(JsonData activity, int id) {
        activity.findViewById(id).performClick();
        // Idling lets work the click posted to the main looper finish before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapRow(JsonData activity, int position) {
        ListView list = activity.getListView();
        // Unlike click, this does not idle the looper; tests that need posted work to finish idle
        // themselves afterwards.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void launchShowsTheTitleAndARowPerEntry() throws Exception {
        JsonData activity = launch(server.url("shelaList.json"));
        assertEquals(activity.getString(R.string.app_name), activity.getActionBar().getTitle().toString());
        assertEquals(List.of("Shela of the Desert", "Shela of the Sea", "Shela of the Night"),
                rows(activity, R.id.txt_hala));
        // Every row's second text view is empty for this list.
        assertEquals(List.of("", "", ""), rows(activity, R.id.txtShelaBy));
    }

    @Test
    public void anEntryWithoutAStreamEndsParsingAndKeepsTheRowsBeforeIt() throws Exception {
        JsonData activity = launch(server.url("noUrlList.json"));
        // Expected: the entry without a stream still shows its title while its slot in shelaUrl
        // stays null, and the row after it stays blank, though the list still has three rows.
        assertEquals(List.of("First", "Without a stream", ""), rows(activity, R.id.txt_hala));
        assertNull(activity.shelaUrl[1]);
    }

    @Test
    public void aFailedFetchLeavesAnEmptyListWherePlayAndBackStillWork() throws Exception {
        JsonData activity = launch(server.url("missing.json"));
        // The stub server answers missing.json with 404; the dialog must still close, and the list
        // must stay empty.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, activity.getListView().getCount());
        // Play with no entries must not throw, and back must still finish the screen.
        click(activity, R.id.btnPlay);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingARowPlaysItsStream() throws Exception {
        JsonData activity = launch(server.url("shelaList.json"));
        tapRow(activity, 1);
        assertTrue(player(activity).isPlaying());
        assertEquals(DataSource.toDataSource(URLS[1]), shadowOf(player(activity)).getDataSource());
        assertEquals(View.GONE, activity.findViewById(R.id.txt_help_play).getVisibility());
        assertEquals(R.mipmap.pauseicon, iconOf(activity.findViewById(R.id.btnPlay)));
        // Makes setDataSource throw for the third stream, so tapping row 2 must leave playback
        // stopped and the play icon back; the idle runs anything the failure posted.
        ShadowMediaPlayer.addException(DataSource.toDataSource(URLS[2]), new IOException("unreachable"));
        tapRow(activity, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player(activity).isPlaying());
        assertEquals(R.mipmap.playicon, iconOf(activity.findViewById(R.id.btnPlay)));
    }

    @Test
    public void playButtonPlaysTheFirstEntryThenPausesAndResumes() throws Exception {
        JsonData activity = launch(server.url("shelaList.json"));
        click(activity, R.id.btnPlay);
        MediaPlayer first = player(activity);
        assertTrue(first.isPlaying());
        assertEquals(DataSource.toDataSource(URLS[0]), shadowOf(first).getDataSource());
        click(activity, R.id.btnPlay);
        assertFalse(first.isPlaying());
        assertEquals(R.mipmap.playicon, iconOf(activity.findViewById(R.id.btnPlay)));
        // Resuming must keep the same player rather than build a new one for the first entry.
        click(activity, R.id.btnPlay);
        assertSame(first, player(activity));
        assertTrue(first.isPlaying());
    }

    private static int skipFrom(JsonData activity, int position, int button) {
        // Seeks, then idles so the seek completes before the skip reads the position; the return
        // value is where the skip left playback.
        player(activity).seekTo(position);
        shadowOf(Looper.getMainLooper()).idle();
        click(activity, button);
        return player(activity).getCurrentPosition();
    }

    @Test
    public void skipsMoveFiveSecondsWithinTheTrack() throws Exception {
        JsonData activity = launch(server.url("shelaList.json"));
        tapRow(activity, 0);
        // With DURATION 10000: from 3000, forward reaches 8000; from 6000, forward stays, as 11000
        // would pass the end; from 7000, back reaches 2000; from 5000, back stays, so a back skip
        // needs more than 5000 ms played.
        assertEquals(8000, skipFrom(activity, 3000, R.id.btnNext5));
        assertEquals(6000, skipFrom(activity, 6000, R.id.btnNext5));
        assertEquals(2000, skipFrom(activity, 7000, R.id.btnBackword));
        assertEquals(5000, skipFrom(activity, 5000, R.id.btnBackword));
    }

    @Test
    public void trackEndPlaysTheNextEntryWrapsToTheFirstAndShowsTheInterstitial() throws Exception {
        JsonData activity = launch(server.url("shelaList.json"));
        tapRow(activity, 1);
        // The stub interstitial counts as loaded as soon as loadAd is called, so it is ready
        // before the track ends.
        assertTrue(activity.mInterstitialAd.isLoaded());
        // Idling the stream's full length ends the track of row 1. Completion must start the
        // stream of row 2 and call show, which the stub marks by clearing loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION));
        assertEquals(DataSource.toDataSource(URLS[2]), shadowOf(player(activity)).getDataSource());
        assertFalse(activity.mInterstitialAd.isLoaded());
        // The second end, on the last entry, wraps back to the first stream and keeps playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION));
        assertEquals(DataSource.toDataSource(URLS[0]), shadowOf(player(activity)).getDataSource());
        assertTrue(player(activity).isPlaying());
    }

    @Test
    public void ringingAndOffHookCallsPausePlaybackUntilTheScreenCloses() throws Exception {
        JsonData activity = launch(server.url("shelaList.json"));
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        tapRow(activity, 0);
        // Setting the state on the shadow notifies listeners at once, so ringing must pause right
        // away; play then resumes during the call.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player(activity).isPlaying());
        click(activity, R.id.btnPlay);
        assertTrue(player(activity).isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(player(activity).isPlaying());
        // After destroy, a further state change must not throw; the test asserts nothing else.
        controller.destroy();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
    }

    @Test
    public void backStopsPlaybackAndClosesTheScreen() throws Exception {
        JsonData activity = launch(server.url("shelaList.json"));
        tapRow(activity, 0);
        activity.onBackPressed();
        // Back must stop the player, not just pause it, and must finish the activity.
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player(activity)).getState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuItemPausesAndOpensAbout() throws Exception {
        JsonData activity = launch(server.url("shelaList.json"));
        tapRow(activity, 0);
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
        assertFalse(player(activity).isPlaying());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(About.class.getName(), started.getComponent().getClassName());
        // Builds About from the captured intent; the first child of its content must be a TextView
        // showing about_text.
        About about = Robolectric.buildActivity(About.class, started).setup().get();
        ViewGroup content = about.findViewById(android.R.id.content);
        assertEquals(about.getString(R.string.about_text), ((TextView) content.getChildAt(0)).getText().toString());
    }
}
