/*
 * Shows a grid of voice clips, each button labelled from items, with taps handed to the hosting
 * activity and long presses opening a menu to share the clip or set it as a system tone. Sharing
 * and tone-setting both first copy the chosen raw resource into a fixed folder on external storage
 * through savefile. The copy is then either handed to a share chooser as a content URI or
 * registered with MediaStore by setTone. The long-press handler stores the chosen index in the
 * position field, which savefile and setTone read later, so it must be set before either runs.
 * Storage and system-settings permissions are asked for on demand, and an action that lacks them
 * does nothing until the user tries again.
 */
package com.qualerio.stalkerbanditsoundboard.tabs;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.qualerio.stalkerbanditsoundboard.MainActivity;
import com.qualerio.stalkerbanditsoundboard.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Fragment for the fourth tab, holding the clip lists, the menus reached by long press, and the
 * grid adapter.
 */
public class Tab4 extends Fragment {

    /**
     * Folder the copies are written to, set in onCreateView and read by setTone; savefile and the
     * share branch rebuild the same path on their own.
     */
    File directory;
    /**
     * Root view that the settings Snackbar in requestPermissions is attached to.
     */
    View layout;


    /**
     * Raw resource ids of the clips, indexed the same way as items: savefile reads
     * soundfiles[position] while naming the file from items, so the two arrays must stay in the
     * same order and length when clips are added or removed.
     */
    public static int[] soundfiles = {
            R.raw.sec_2_cover_fire_1,
            R.raw.sec_2_cover_fire_2,
            R.raw.sec_2_cover_fire_3,
            R.raw.sec_2_cover_fire_4,
            R.raw.sec_2_cover_fire_5,
            R.raw.sec_2_cover_fire_6,
            R.raw.sec_2_danger_1,
            R.raw.sec_2_danger_2,
            R.raw.sec_2_danger_3,
            R.raw.sec_2_danger_4,
            R.raw.sec_2_danger_5,
            R.raw.sec_2_danger_6,
            R.raw.sec_2_danger_7,
            R.raw.sec_2_danger_8,
            R.raw.sec_2_danger_9,
            R.raw.sec_2_death_1,
            R.raw.sec_2_death_2,
            R.raw.sec_2_death_3,
            R.raw.sec_2_death_4,
            R.raw.sec_2_death_5,
            R.raw.sec_2_death_6,
            R.raw.sec_2_death_7,
            R.raw.sec_2_death_8,
            R.raw.sec_2_detour_1,
            R.raw.sec_2_detour_10,
            R.raw.sec_2_detour_2,
            R.raw.sec_2_detour_3,
            R.raw.sec_2_detour_4,
            R.raw.sec_2_detour_5,
            R.raw.sec_2_detour_6,
            R.raw.sec_2_detour_7,
            R.raw.sec_2_detour_8,
            R.raw.sec_2_detour_9,
            R.raw.sec_2_dropweapon_1,
            R.raw.sec_2_dropweapon_10,
            R.raw.sec_2_dropweapon_2,
            R.raw.sec_2_dropweapon_3,
            R.raw.sec_2_dropweapon_4,
            R.raw.sec_2_dropweapon_5,
            R.raw.sec_2_dropweapon_6,
            R.raw.sec_2_dropweapon_7,
            R.raw.sec_2_dropweapon_8,
            R.raw.sec_2_dropweapon_9,
            R.raw.sec_2_end_defence_1,
            R.raw.sec_2_end_defence_2,
            R.raw.sec_2_end_defence_3,
            R.raw.sec_2_end_fight_1,
            R.raw.sec_2_end_fight_2,
            R.raw.sec_2_end_fight_3,
            R.raw.sec_2_enemy_1,
            R.raw.sec_2_enemy_10,
            R.raw.sec_2_enemy_11,
            R.raw.sec_2_enemy_12,
            R.raw.sec_2_enemy_2,
            R.raw.sec_2_enemy_3,
            R.raw.sec_2_enemy_4,
            R.raw.sec_2_enemy_5,
            R.raw.sec_2_enemy_6,
            R.raw.sec_2_enemy_7,
            R.raw.sec_2_enemy_8,
            R.raw.sec_2_enemy_9,
            R.raw.sec_2_found_enemy_1,
            R.raw.sec_2_found_enemy_2,
            R.raw.sec_2_found_enemy_3,
            R.raw.sec_2_friendly_fire_1,
            R.raw.sec_2_friendly_fire_2,
            R.raw.sec_2_friendly_fire_3,
            R.raw.sec_2_friendly_fire_4,
            R.raw.sec_2_friendly_fire_5,
            R.raw.sec_2_friendly_grenade_1,
            R.raw.sec_2_friendly_grenade_2,
            R.raw.sec_2_friendly_grenade_3,
            R.raw.sec_2_friendly_grenade_4,
            R.raw.sec_2_grenade_1,
            R.raw.sec_2_grenade_2,
            R.raw.sec_2_grenade_3,
            R.raw.sec_2_grenade_ready_1,
            R.raw.sec_2_grenade_ready_2,
            R.raw.sec_2_grenade_ready_3,
            R.raw.sec_2_grenade_ready_4,
            R.raw.sec_2_grenade_ready_5,
            R.raw.sec_2_grenade_ready_6,
            R.raw.sec_2_grenade_ready_7,
            R.raw.sec_2_help_1,
            R.raw.sec_2_help_10,
            R.raw.sec_2_help_2,
            R.raw.sec_2_help_3,
            R.raw.sec_2_help_4,
            R.raw.sec_2_help_5,
            R.raw.sec_2_help_6,
            R.raw.sec_2_help_7,
            R.raw.sec_2_help_8,
            R.raw.sec_2_help_9,
            R.raw.sec_2_hit_1,
            R.raw.sec_2_hit_2,
            R.raw.sec_2_hit_3,
            R.raw.sec_2_hit_4,
            R.raw.sec_2_hit_6,
            R.raw.sec_2_hit_friend_1,
            R.raw.sec_2_hit_friend_2,
            R.raw.sec_2_idle_1,
            R.raw.sec_2_idle_10,
            R.raw.sec_2_idle_11,
            R.raw.sec_2_idle_12,
            R.raw.sec_2_idle_13,
            R.raw.sec_2_idle_17,
            R.raw.sec_2_idle_18,
            R.raw.sec_2_idle_2,
            R.raw.sec_2_idle_20,
            R.raw.sec_2_idle_21,
            R.raw.sec_2_idle_22,
            R.raw.sec_2_idle_23,
            R.raw.sec_2_idle_24,
            R.raw.sec_2_idle_27,
            R.raw.sec_2_idle_28,
            R.raw.sec_2_idle_29,
            R.raw.sec_2_idle_3,
            R.raw.sec_2_idle_30,
            R.raw.sec_2_idle_31,
            R.raw.sec_2_idle_4,
            R.raw.sec_2_idle_5,
            R.raw.sec_2_idle_6,
            R.raw.sec_2_idle_7,
            R.raw.sec_2_idle_8,
            R.raw.sec_2_idle_9,
            R.raw.sec_2_intro_joke_1,
            R.raw.sec_2_intro_joke_2,
            R.raw.sec_2_intro_joke_3,
            R.raw.sec_2_intro_joke_4,
            R.raw.sec_2_intro_music_1,
            R.raw.sec_2_intro_music_2,
            R.raw.sec_2_intro_music_3,
            R.raw.sec_2_intro_music_4,
            R.raw.sec_2_intro_music_5,
            R.raw.sec_2_intro_music_6,
            R.raw.sec_2_kill_wounded_1,
            R.raw.sec_2_kill_wounded_2,
            R.raw.sec_2_kill_wounded_3
    };
    /**
     * Button labels, which also serve as file names and MediaStore titles, spaces included. Index
     * k here must name the clip at index k in soundfiles.
     */
    public String[] items = {
            "sec 2 cover fire 1",
            "sec 2 cover fire 2",
            "sec 2 cover fire 3",
            "sec 2 cover fire 4",
            "sec 2 cover fire 5",
            "sec 2 cover fire 6",
            "sec 2 danger 1",
            "sec 2 danger 2",
            "sec 2 danger 3",
            "sec 2 danger 4",
            "sec 2 danger 5",
            "sec 2 danger 6",
            "sec 2 danger 7",
            "sec 2 danger 8",
            "sec 2 danger 9",
            "sec 2 death 1",
            "sec 2 death 2",
            "sec 2 death 3",
            "sec 2 death 4",
            "sec 2 death 5",
            "sec 2 death 6",
            "sec 2 death 7",
            "sec 2 death 8",
            "sec 2 detour 1",
            "sec 2 detour 10",
            "sec 2 detour 2",
            "sec 2 detour 3",
            "sec 2 detour 4",
            "sec 2 detour 5",
            "sec 2 detour 6",
            "sec 2 detour 7",
            "sec 2 detour 8",
            "sec 2 detour 9",
            "sec 2 dropweapon 1",
            "sec 2 dropweapon 10",
            "sec 2 dropweapon 2",
            "sec 2 dropweapon 3",
            "sec 2 dropweapon 4",
            "sec 2 dropweapon 5",
            "sec 2 dropweapon 6",
            "sec 2 dropweapon 7",
            "sec 2 dropweapon 8",
            "sec 2 dropweapon 9",
            "sec 2 end defence 1",
            "sec 2 end defence 2",
            "sec 2 end defence 3",
            "sec 2 end fight 1",
            "sec 2 end fight 2",
            "sec 2 end fight 3",
            "sec 2 enemy 1",
            "sec 2 enemy 10",
            "sec 2 enemy 11",
            "sec 2 enemy 12",
            "sec 2 enemy 2",
            "sec 2 enemy 3",
            "sec 2 enemy 4",
            "sec 2 enemy 5",
            "sec 2 enemy 6",
            "sec 2 enemy 7",
            "sec 2 enemy 8",
            "sec 2 enemy 9",
            "sec 2 found enemy 1",
            "sec 2 found enemy 2",
            "sec 2 found enemy 3",
            "sec 2 friendly fire 1",
            "sec 2 friendly fire 2",
            "sec 2 friendly fire 3",
            "sec 2 friendly fire 4",
            "sec 2 friendly fire 5",
            "sec 2 friendly grenade 1",
            "sec 2 friendly grenade 2",
            "sec 2 friendly grenade 3",
            "sec 2 friendly grenade 4",
            "sec 2 grenade 1",
            "sec 2 grenade 2",
            "sec 2 grenade 3",
            "sec 2 grenade ready 1",
            "sec 2 grenade ready 2",
            "sec 2 grenade ready 3",
            "sec 2 grenade ready 4",
            "sec 2 grenade ready 5",
            "sec 2 grenade ready 6",
            "sec 2 grenade ready 7",
            "sec 2 help 1",
            "sec 2 help 10",
            "sec 2 help 2",
            "sec 2 help 3",
            "sec 2 help 4",
            "sec 2 help 5",
            "sec 2 help 6",
            "sec 2 help 7",
            "sec 2 help 8",
            "sec 2 help 9",
            "sec 2 hit 1",
            "sec 2 hit 2",
            "sec 2 hit 3",
            "sec 2 hit 4",
            "sec 2 hit 6",
            "sec 2 hit friend 1",
            "sec 2 hit friend 2",
            "sec 2 idle 1",
            "sec 2 idle 10",
            "sec 2 idle 11",
            "sec 2 idle 12",
            "sec 2 idle 13",
            "sec 2 idle 17",
            "sec 2 idle 18",
            "sec 2 idle 2",
            "sec 2 idle 20",
            "sec 2 idle 21",
            "sec 2 idle 22",
            "sec 2 idle 23",
            "sec 2 idle 24",
            "sec 2 idle 27",
            "sec 2 idle 28",
            "sec 2 idle 29",
            "sec 2 idle 3",
            "sec 2 idle 30",
            "sec 2 idle 31",
            "sec 2 idle 4",
            "sec 2 idle 5",
            "sec 2 idle 6",
            "sec 2 idle 7",
            "sec 2 idle 8",
            "sec 2 idle 9",
            "sec 2 intro joke 1",
            "sec 2 intro joke 2",
            "sec 2 intro joke 3",
            "sec 2 intro joke 4",
            "sec 2 intro music 1",
            "sec 2 intro music 2",
            "sec 2 intro music 3",
            "sec 2 intro music 4",
            "sec 2 intro music 5",
            "sec 2 intro music 6",
            "sec 2 kill wounded 1",
            "sec 2 kill wounded 2",
            "sec 2 kill wounded 3",
    };
    /**
     * Grid built in onCreateView; its adapter is given items, so grid positions are indexes into
     * both arrays.
     */
    GridView myGridView;
    /**
     * Index of the clip last long-pressed. It is shared state: savefile takes the file name from
     * it, and setTone takes both the file and the title from it. It is still 0 until the first
     * long press.
     */
    int position;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The false flag leaves attaching the inflated view to the container to the fragment
        // machinery.
        View view = inflater.inflate(R.layout.tab4_layout, container, false);
        layout = view.findViewById(R.id.tab4);
        File dir = Environment.getExternalStorageDirectory();
        // Fixed folder under the external storage root, used unchanged by savefile and the share
        // branch. Changing it in one place means changing it in all three.
        directory = new File(dir.getAbsolutePath() + "/2131689541/");

        myGridView = (GridView) view.findViewById(R.id.tabFourGridView);
        // getActivity() is passed as the adapter's context, which lets button taps reach
        // MainActivity through the instanceof check in getView.
        myGridView.setAdapter(new CustomGridAdapter(getActivity(), items));

        // A long press opens a two-entry menu, share or set as tone. Returning true consumes the
        // press so no ordinary click follows.
        myGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // Saved before the dialog opens because the dialog callbacks run later and read
                // the field, not i, when naming files.
                position = i;
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
                alertDialog.setItems(new CharSequence[]{
                                getText(R.string.share_sound_title),
                                getText(R.string.set_tone_as_title)},
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index of the tapped entry: 0 for share, 1 for set
                                // as tone, matching the order of the array above.
                                switch (which) {
                                    case 0:
                                        // Without storage permission this branch only asks for it;
                                        // the request answers asynchronously, so nothing is shared
                                        // this time and the user must long-press again after
                                        // granting.
                                        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                                        } else {
                                             // The true flag makes savefile add the .mp3
                                             // extension, which the File built on the next line
                                             // expects.
                                             savefile(i,true);
                                            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                            // FileProvider turns the external file into a content
                                            // URI that other apps may read; the authority is the
                                            // package name plus .fileprovider, so it must match a
                                            // provider declared with that authority.
                                            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", new File(Environment.getExternalStorageDirectory().toString() + "/2131689541/" + items[position] + ".mp3")));
                                            // Lets the receiving app read the URI for as long as
                                            // it handles this intent.
                                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            shareIntent.setType("audio/mp3");
                                            startActivity(Intent.createChooser(shareIntent, getText(R.string.share_sound_via)));
                                        }
                                        break;
                                    case 1:
                                        // Asks for whatever is missing, then checks right away.
                                        // Because the permission request answers later, a first
                                        // attempt without permission skips the block below.
                                        requestPermissions();
                                        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                            // Settings.System.canWrite only exists from API 23;
                                            // below that the write-settings right needs no runtime
                                            // grant, so the else branch goes ahead directly.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                if (Settings.System.canWrite(getContext())) {
                                                    // show() on the tone dialog returns at once, so
                                                    // savefile below writes the copy before the user
                                                    // picks ringtone, notification or alarm, and setTone
                                                    // then finds the file in place.
                                                    buildalertdielog_withpermissions();
                                                    // false saves without an extension, the name setTone
                                                    // looks for.
                                                    savefile(i,false);
                                                }
                                            } else {
                                                buildalertdielog_withpermissions();
                                                savefile(i,false);
                                            }
                                        }

                                        break;
                                }
                            }
                        });
                alertDialog.create();
                alertDialog.show();
                return true;

            }
        });


        return view;
    }
    /**
     * Requests storage permission and points the user to the system write-settings screen when
     * either right is missing on API 23 or later. It only starts these requests and never waits
     * for their outcome, so the caller must check again itself.
     */
    private void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }
        }

        // Writing the default ringtone needs the special write-settings right, which cannot be
        // requested through a normal permission dialog, only granted on a settings screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getContext())) {
                // LENGTH_INDEFINITE keeps the notice up until the user taps OK or it is replaced.
                Snackbar.make(layout, getText(R.string.notice_that_app_needs_access_to_settings), Snackbar.LENGTH_INDEFINITE).setAction(
                        "OK", new View.OnClickListener() {
                            @Override
                            @TargetApi(Build.VERSION_CODES.M)

                            public void onClick(View v) {
                                Context context = v.getContext();
                                Intent intent = new Intent(
                                        Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package: URI makes the settings screen open on this app's
                                // own entry instead of a list of all apps.
                                intent.setData(Uri.parse("package:" + context.getPackageName()));
                                // Starts the settings screen as a new task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);

                            }
                        }).show();
            }
        }
    }

    /**
     * Shows the ringtone, notification and alarm choices and passes 1, 2 or 3 to setTone; these
     * are the only values setTone acts on.
     */
    public void buildalertdielog_withpermissions() {
        AlertDialog.Builder alertDialog;
        // The Material dialog theme only exists from Lollipop on, so older devices
        // get the Holo light theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialog = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            alertDialog = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_LIGHT);
        }
        alertDialog.setItems(new CharSequence[]{
                        getText(R.string.ringtone_title),
                        getText(R.string.notification_title),
                        getText(R.string.alarm_title)},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Entry order is ringtone, notification, alarm, so which 0..2 maps to
                        // tonetype which+1.
                        switch (which) {
                            case 0:
                                Toast.makeText(getContext(), getText(R.string.ringtone_title), Toast.LENGTH_SHORT).show();
                                setTone(1);
                                break;
                            case 1:
                                Toast.makeText(getContext(), getText(R.string.notification_title), Toast.LENGTH_SHORT).show();
                                setTone(2);
                                break;
                            case 2:
                                Toast.makeText(getContext(), getText(R.string.alarm_title), Toast.LENGTH_SHORT).show();
                                setTone(3);
                                break;

                        }
                    }
                });
        alertDialog.create();
        alertDialog.show();
    }

    /**
     * Copies a clip from raw resources into the shared folder. The resource comes from the
     * parameter, but the file name comes from the position field; the long-press handler sets the
     * field to the same index first, so both point at the same clip. With forSharing the name ends
     * in .mp3, otherwise it has none. An existing file of the same name is overwritten.
     */
    public void savefile(int position, boolean forSharing) {

        File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/2131689541/");
        // Creates the folder and any missing parents; the result is ignored, and if creation fails
        // the FileOutputStream below throws and is handled by the catch.
        path.mkdirs();
        File outFile;
        if (forSharing) {
            outFile = new File(path, items[this.position] + ".mp3");
        } else {
            outFile = new File(path, items[this.position]);
        }
        // Opened before the try, so an unknown resource id throws out of this method instead of
        // being logged.
        InputStream in = getResources().openRawResource(soundfiles[position]);
        OutputStream out = null;
        try {
            out = new FileOutputStream(outFile);
            // Copies in 1 KB chunks; read returns -1 at the end of the stream, and only the bytes
            // actually read are written, so a last partial chunk of, say, 300 bytes writes 300,
            // not 1024.
            byte[] buff = new byte[1024];
            int read = 0;
            while ((read = in.read(buff, 0, buff.length)) != -1) {
                out.write(buff, 0, read);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            // An IOException is only logged, and the streams closed. The caller is not told and
            // carries on.
            Log.e("Failed to save file: ", "###");
            try { in.close(); if (out != null) out.close(); } catch (IOException ignored) { }
        }
    }

    /**
     * Registers the extensionless copy of the selected clip with MediaStore and makes it the
     * default tone of the chosen kind: 1 ringtone, 2 notification, 3 alarm. It relies on
     * savefile(i,false) having already written the file and on the position field still naming
     * that clip.
     */
    public void setTone(int tonetype) {
        File toneCopy = new File(directory, items[position]);
        try {
            ContentValues values = new ContentValues();
            // DATA holds the file path; it is the key used to find and delete an earlier entry for
            // the same file below.
            values.put(MediaStore.MediaColumns.DATA, toneCopy.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, items[position]);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            // Exactly one of the three flags is set true for each type; for any other value none
            // are put and the later switch sets no default.
            switch (tonetype) {
                case 1:
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    break;
                case 2:
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    break;
                case 3:
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, true);
                    break;
            }
            // Keeps the clip out of music listings.
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            // Picks the internal or external audio table from the path, here external because the
            // file sits on external storage.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(toneCopy.getAbsolutePath());
            // Removes any row already pointing at this path before inserting, so repeated use on
            // the same clip leaves one entry instead of piling up rows.
            getContext().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{toneCopy.getAbsolutePath()});
            // insert returns the new row's URI, which is what the default-tone setting below
            // stores.
            Uri newUri = getContext().getContentResolver().insert(uri, values);
            switch (tonetype) {
                case 1:
                    // Changing the system default needs the write-settings right checked in the
                    // long-press handler; without it this throws and is logged by the catch.
                    RingtoneManager.setActualDefaultRingtoneUri(getContext(), RingtoneManager.TYPE_RINGTONE, newUri);
                    break;
                case 2:
                    RingtoneManager.setActualDefaultRingtoneUri(getContext(), RingtoneManager.TYPE_NOTIFICATION, newUri);
                    break;
                case 3:
                    RingtoneManager.setActualDefaultRingtoneUri(getContext(), RingtoneManager.TYPE_ALARM, newUri);
                    break;
            }
        } catch (Exception e) {
            Log.e("Failed to save: ", "######");
        }
    }



    /**
     * Feeds the labels to the grid, one button per entry, and hands taps to the hosting activity
     * by index.
     */
    public class CustomGridAdapter extends BaseAdapter {

        private String[] items;
        private Context context;
        /**
         * Taken from the context once in the constructor and reused for every cell.
         */
        LayoutInflater inflater;


        public CustomGridAdapter(final Context context, final String[] items) {
            this.context = context;
            this.items = items;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since each index names exactly one clip.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // A recycled cell is reused as is, and only its text and listener are replaced, so
            // stale labels never survive.
            if (view == null) {
                // Inflated with a null parent, so the grid's own layout parameters apply to the
                // cell.
                view = inflater.inflate(R.layout.single_item, null);
            }
            Button button = (Button) view.findViewById(R.id.button);
            button.setText(items[position]);
            // A fresh listener per bind captures the current position; reusing the old one would
            // send taps for a recycled cell to its earlier index.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are passed on only when the context is MainActivity and are ignored in
                    // any other host.
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).TabFourItemClicked(position);
                    }
                }
            });

            return view;

        }
    }

}
