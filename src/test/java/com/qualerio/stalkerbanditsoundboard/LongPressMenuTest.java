/*
 * Drives the long-press menu of a grid button through all three tabs. Share should copy the raw
 * clip into a folder on external storage and offer it through a chooser. Set as should copy it
 * too, then ask for a tone type, write a media row and make that row the default. The other tests
 * cover a missing storage grant, a missing settings grant, and the match between labels and clip
 * names. Touch and tab helpers come from MainActivityTest; the provider is registered before the
 * activity is built.
 */
package com.qualerio.stalkerbanditsoundboard;

import static com.qualerio.stalkerbanditsoundboard.MainActivityTest.SOUNDFILES;
import static com.qualerio.stalkerbanditsoundboard.MainActivityTest.longPress;
import static com.qualerio.stalkerbanditsoundboard.MainActivityTest.showTab;
import static com.qualerio.stalkerbanditsoundboard.MainActivityTest.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import com.qualerio.stalkerbanditsoundboard.tabs.Tab1;
import com.qualerio.stalkerbanditsoundboard.tabs.Tab3;
import com.qualerio.stalkerbanditsoundboard.tabs.Tab4;

import host.MediaStoreStandIn;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LongPressMenuTest {

    /**
     * Each tab fragment is built only to read its labels; row t lines up with SOUNDFILES[t], so
     * ITEMS[t][i] and SOUNDFILES[t][i] describe the same button.
     */
    static final String[][] ITEMS = {new Tab1().items, new Tab3().items, new Tab4().items};
    /**
     * pick uses getChildAt, so this index must be a child that the grid has laid out, not merely
     * an adapter position.
     */
    static final int INDEX = 4;
    /**
     * Positions of the entries in the long-press dialog.
     */
    static final int SHARE = 0;
    static final int SET_AS = 1;

    MediaStoreStandIn mediaStore;
    MainActivity activity;
    File folder;

    @Before
    public void start() {
        // The returned instance is the one the resolver uses for "media", so tests read its rows
        // to see what the app wrote.
        mediaStore = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both Share and Set as copies are expected in this directory; the tests without a grant
        // check that it never comes into being.
        folder = new File(Environment.getExternalStorageDirectory(), "2131689541");
    }

    /** Long-presses the button at INDEX in the tab, then picks an item of its menu. */
    void pick(int tab, int item) {
        longPress(showTab(activity, tab).getChildAt(INDEX));
        // The latest dialog is the menu that the long press just opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Runs the work that the click posted, such as copying or starting activities, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void grantStorage() {
        // Without this grant the app only asks for storage access, as
        // withoutStoragePermissionOnlyAsksForIt shows.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    void assertCopyOfClip(int tab, File file) throws IOException {
        try (InputStream clip = activity.getResources().openRawResource(SOUNDFILES[tab][INDEX])) {
            // The buffer is sized from available(), and the next assertion checks that a single
            // read filled it before the bytes are compared with the copy.
            byte[] expected = new byte[clip.available()];
            assertEquals(expected.length, clip.read(expected));
            assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void shareCopiesTheClipAndOpensAChooser() throws IOException {
        grantStorage();
        // One activity serves all three tabs, and each pick selects the next tab first.
        for (int tab = 0; tab < 3; tab++) {
            pick(tab, SHARE);
            // The Share copy carries an ".mp3" suffix, while the Set as copy below has none.
            File copy = new File(folder, ITEMS[tab][INDEX] + ".mp3");
            assertCopyOfClip(tab, copy);
            // getNextStartedActivity removes what it answers, so each round sees only its own
            // chooser.
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("audio/mp3", send.getType());
            // Another app opens the stream through the content resolver and reads the copy.
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals(ContentResolver.SCHEME_CONTENT, stream.getScheme());
            try (InputStream shared = activity.getContentResolver().openInputStream(stream)) {
                // Reading through the resolver must give exactly the bytes of the copy on disk.
                assertArrayEquals(Files.readAllBytes(copy.toPath()), shared.readAllBytes());
            }
        }
    }

    @Test
    public void setAsToneMakesTheCopyTheDefaultOfTheTypePicked() throws IOException {
        grantStorage();
        // These three arrays run in parallel, indexed by the entry picked in the type dialog: 0
        // for ringtone, 1 for notification and 2 for alarm.
        String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        String[] toasts = {"Ringtone", "Notification", "Alarm"};
        for (int tab = 0; tab < 3; tab++) {
            for (int type = 0; type < 3; type++) {
                pick(tab, SET_AS);
                File copy = new File(folder, ITEMS[tab][INDEX]);
                assertCopyOfClip(tab, copy);
                // This second dialog is the type choice, and it opens only after the copy exists.
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
                assertEquals(toasts[type], ShadowToast.getTextOfLatestToast());

                ArrayList<Map.Entry<Uri, ContentValues>> rows = new ArrayList<>();
                for (Map.Entry<Uri, ContentValues> row : mediaStore.rows.entrySet()) {
                    if (copy.getAbsolutePath().equals(row.getValue().getAsString(MediaStore.MediaColumns.DATA))) {
                        rows.add(row);
                    }
                }
                // The same file is set three times per tab, so exactly one row means each earlier
                // row for that path was deleted; after the ringtone and then the notification
                // picks on tab 0, one row remains.
                assertEquals(1, rows.size());
                for (int flag = 0; flag < 3; flag++) {
                    // Only the flag at the picked type's position is true; the other two must be
                    // stored as false.
                    assertEquals(flag == type, rows.get(0).getValue().getAsBoolean(flags[flag]));
                }
                // The system default for the type must be the very URI that the provider's insert
                // answered.
                assertEquals(rows.get(0).getKey(), RingtoneManager.getActualDefaultRingtoneUri(activity, types[type]));
            }
        }
    }

    @Test
    public void withoutStoragePermissionOnlyAsksForIt() {
        for (int tab = 0; tab < 3; tab++) {
            for (int item : new int[]{SHARE, SET_AS}) {
                pick(tab, item);
                assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        shadowOf(activity).getLastRequestedPermission().requestedPermissions);
                // Robolectric records a permission request as a started activity; the next line
                // checks that no chooser or other screen followed it.
                Intent request = shadowOf(activity).getNextStartedActivity();
                assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
                assertNull(shadowOf(activity).getNextStartedActivity());
                // The user turns the request down.
                shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, new Intent());
            }
        }
        assertFalse(folder.exists());
        assertTrue(mediaStore.rows.isEmpty());
    }

    @Test
    public void withoutWriteSettingsGrantASnackbarOpensTheSettingsScreen() {
        grantStorage();
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // Denies the write-settings app operation for this app, so Set as may not change the
        // default tone.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        String notice = activity.getString(R.string.notice_that_app_needs_access_to_settings);
        for (int tab = 0; tab < 3; tab++) {
            pick(tab, SET_AS);
            ArrayList<View> found = new ArrayList<>();
            activity.getWindow().getDecorView().findViewsWithText(found, notice, View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, found.size());
            // The notice's parent is the snackbar layout, which also holds the OK action.
            View snackbar = (View) found.get(0).getParent();
            ArrayList<View> ok = new ArrayList<>();
            snackbar.findViewsWithText(ok, "OK", View.FIND_VIEWS_WITH_TEXT);
            // A 10 ms touch stays under the tap timeout, so it counts as a plain tap.
            touch(ok.get(0), 10);
            Intent settings = shadowOf(activity).getNextStartedActivity();
            assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
            assertEquals(Uri.parse("package:" + activity.getPackageName()), settings.getData());
        }
        // Storage access was granted, yet no copy is made while settings access is missing.
        assertFalse(folder.exists());
    }

    @Test
    public void eachLabelNamesItsClip() {
        for (int tab = 0; tab < 3; tab++) {
            assertEquals(ITEMS[tab].length, SOUNDFILES[tab].length);
            for (int i = 0; i < ITEMS[tab].length; i++) {
                // A label with each space replaced by an underscore must equal its clip's resource
                // entry name; for example, a label "a b" must name the entry "a_b".
                assertEquals(ITEMS[tab][i].replace(' ', '_'), activity.getResources().getResourceEntryName(SOUNDFILES[tab][i]));
            }
        }
    }
}
