/*
 * Sets up a ViewPager whose adapter makes one fragment per entry of a title array, and ties the
 * TabLayout to that pager. It also turns an item index from a tab into that tab's raw clip id and
 * plays the clip on a new MediaPlayer. Each call makes its own player, so clips can overlap, and
 * each player frees itself when its clip ends.
 */
package com.qualerio.stalkerbanditsoundboard;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.qualerio.stalkerbanditsoundboard.tabs.Tab1;
import com.qualerio.stalkerbanditsoundboard.tabs.Tab3;
import com.qualerio.stalkerbanditsoundboard.tabs.Tab4;

/**
 * Hosts the three soundboard tabs in a ViewPager under a TabLayout, and plays the clip that a tab
 * reports tapped.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for
        // a position yet; position 2, and any higher one, falls to the default case.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            // The length of this array sets the page count, and its order must match getItem:
            // index 0 is Tab1, 1 is Tab3 and 2 is Tab4.
            private final int[] titles = {R.string.tab1_title, R.string.tab3_title, R.string.tab4_title};

            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new Tab1();
                    case 1:
                        return new Tab3();
                    default:
                        return new Tab4();
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // getCount keeps positions within the array, so the index stays in range.
                return getText(titles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    public void TabOneItemClicked(int position) {
        // The position indexes the tab's static array directly, so the grid's item order must
        // match the array's order.
        play(Tab1.soundfiles[position]);
    }

    public void TabThreeItemClicked(int position) {
        play(Tab3.soundfiles[position]);
    }

    public void TabFourItemClicked(int position) {
        play(Tab4.soundfiles[position]);
    }

    /** Plays one raw clip, and releases its player once the clip has finished. */
    private void play(int soundfile) {
        // create answers a player that is already prepared, so start can follow without a prepare
        // call.
        MediaPlayer player = MediaPlayer.create(this, soundfile);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer finished) {
                // After release, the finished player must not be used again.
                finished.release();
            }
        });
        // The listener is set before start, so even a very short clip's completion is caught.
        player.start();
    }
}
