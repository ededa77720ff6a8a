/*
 * Checks that the activity opens with three titled tabs holding the expected button counts, and
 * that a tap on a button plays that tab's clip at that index and then frees the player. The static
 * helpers select a tab and send finger touches through the main looper. LongPressMenuTest reuses
 * them, so they take the activity as an argument and hold no state of their own.
 */
package com.qualerio.stalkerbanditsoundboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

import com.qualerio.stalkerbanditsoundboard.tabs.Tab1;
import com.qualerio.stalkerbanditsoundboard.tabs.Tab3;
import com.qualerio.stalkerbanditsoundboard.tabs.Tab4;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * These three arrays are indexed by tab position, in the order of the pager.
     */
    static final String[] TITLES = {"Tab1", "Tab3", "Tab4"};
    static final int[] GRIDS = {R.id.tabOneGridView, R.id.tabThreeGridView, R.id.tabFourGridView};
    static final int[][] SOUNDFILES = {Tab1.soundfiles, Tab3.soundfiles, Tab4.soundfiles};

    MainActivity activity;
    /**
     * Filled by the create listener, one entry per MediaPlayer the app creates, in order of
     * creation.
     */
    final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void start() {
        // Every source reports a length of 500 ms, so a clip ends within the one-second idle of
        // the tap test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Selects tab i as a user does, and answers that tab's grid once the pager shows it. */
    static GridView showTab(MainActivity activity, int i) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(i).select();
        shadowOf(Looper.getMainLooper()).idle();
        // FragmentPagerAdapter tags each fragment with "android:switcher:", the pager id and the
        // position, which is how the shown fragment is found here.
        Fragment tab = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
        return (GridView) tab.getView().findViewById(GRIDS[i]);
    }

    /** A finger on the view for the given time, then lifted. */
    static void touch(View view, long millis) {
        long down = SystemClock.uptimeMillis();
        // The event is placed at (1, 1), inside the view; both events share one down time, so they
        // form a single gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advancing the looper clock by the hold time lets the view's delayed tap and long-press
        // checks run before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void longPress(View view) {
        // The press must outlast the tap timeout plus the long-press timeout; the extra 100 ms is
        // a margin so the long press fires before the lift.
        touch(view, ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
    }

    @Test
    public void opensWithThreeTabsEachAButtonPerLabel() {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        // The expected button count of each tab, in the order of TITLES.
        int[] buttons = {108, 103, 138};
        for (int i = 0; i < 3; i++) {
            assertEquals(TITLES[i], tabs.getTabAt(i).getText().toString());
            GridView grid = showTab(activity, i);
            assertEquals(buttons[i], grid.getAdapter().getCount());
        }
    }

    @Test
    public void tapPlaysThatTabsClipAtThatIndexAndReleasesItsPlayer() {
        int index = 5;
        for (int i = 0; i < 3; i++) {
            GridView grid = showTab(activity, i);
            touch(grid.getChildAt(index), 10);
            // players is shared across rounds, so after the tap on tab i it holds i + 1 players.
            assertEquals(i + 1, players.size());
            ShadowMediaPlayer player = shadowOf(players.get(i));
            assertEquals(SOUNDFILES[i][index], player.getSourceResId());
            assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
            // One second is past the 500 ms clip length, so the completion listener has released
            // the player by the next check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }
}
