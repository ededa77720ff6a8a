package com.qualerio.stalkerbanditsoundboard;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.Button;
import android.widget.GridView;

import host.MediaStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app in its host, Robolectric, as a user opens it, and prints what the screen holds.
 * Not a test: surefire runs it only by name, as in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() {
        // The host's part: its media players, and its media store.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // MediaStoreStandIn must hold the "media" authority before the activity is built.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs pending main-looper work so that the pager has created and laid out the first tab
        // before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        StringBuilder screen = new StringBuilder(activity.getTitle() + "\nTabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            screen.append(i == tabs.getSelectedTabPosition() ? " [" : " ").append(tabs.getTabAt(i).getText())
                    .append(i == tabs.getSelectedTabPosition() ? "]" : "");
        }
        // The tab shown at the start is the first.
        GridView grid = (GridView) activity.findViewById(R.id.tabOneGridView);
        screen.append("\n").append(grid.getAdapter().getCount()).append(" buttons, the first ones:");
        // Only the laid-out children are counted here, which can be fewer than the adapter count.
        // They are printed two to a line.
        for (int i = 0; i < grid.getChildCount(); i++) {
            screen.append(i % 2 == 0 ? "\n  " : " | ").append(((Button) grid.getChildAt(i)).getText());
        }
        System.out.println(screen);
    }
}
