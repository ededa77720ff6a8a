/*
 * Shows a grid of sound buttons and lets the user play, share or set a sound as a ringtone,
 * notification or alarm tone. The items labels and the soundfiles resource ids are parallel
 * arrays, so index i in one always belongs with index i in the other. A tap goes to MainActivity
 * with the index. A long press stores the index in the shared position field and opens a dialog:
 * sharing copies the raw sound to external storage with an .mp3 name and sends it through a
 * FileProvider URI. Setting a tone copies it without an extension, and setTone then registers that
 * copy in MediaStore and makes it the system default.
 */
package com.qualerio.stalkerbanditsoundboard.tabs;

import android.Manifest;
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

public class Tab1 extends Fragment {

    /**
     * Button labels and also the base file names for saved copies. Entries sort as plain strings,
     * so "detour 10" comes right after "detour 1"; any change here must be mirrored at the same
     * index in soundfiles.
     */
    public String[] items = new String[]{
            "actor come 1",
            "actor come 2",
            "actor come 3",
            "actor help 1",
            "actor help 2",
            "actor help 3",
            "actor in battle 1",
            "actor in battle 2",
            "actor in battle 3",
            "anomaly 0",
            "attack 1",
            "attack 2",
            "attack 3",
            "attack 4",
            "attack 5",
            "attack 6",
            "attack 7",
            "attack 8",
            "attack 9",
            "attack begin 1",
            "attack begin 2",
            "attack begin 3",
            "attack ready 1",
            "attack ready 2",
            "attack ready 3",
            "backup 1",
            "backup 2",
            "backup 3",
            "backup 4",
            "backup 5",
            "backup 6",
            "begin reply 1",
            "begin reply 2",
            "begin reply 3",
            "begin reply 4",
            "begin reply 5",
            "breath 1",
            "breath 2",
            "check 1",
            "check 2",
            "check 3",
            "check 4",
            "counter attack begin 1",
            "counter attack begin 2",
            "counter attack begin 3",
            "cover fire 1",
            "cover fire 2",
            "cover fire 3",
            "cover fire 4",
            "cover fire 5",
            "cover fire 6",
            "death 1",
            "death 2",
            "death 3",
            "death 4",
            "death 5",
            "death 6",
            "death 7",
            "detour 1",
            "detour 10",
            "detour 2",
            "detour 3",
            "detour 4",
            "detour 5",
            "detour 6",
            "detour 7",
            "detour 8",
            "detour 9",
            "end defence 1",
            "end defence 2",
            "end defence 3",
            "end fight 1",
            "end fight 2",
            "end fight 3",
            "enemy 1",
            "enemy 10",
            "enemy 11",
            "enemy 12",
            "enemy 2",
            "enemy 3",
            "enemy 4",
            "enemy 5",
            "enemy 6",
            "enemy 7",
            "enemy 8",
            "enemy 9",
            "found enemy 1",
            "found enemy 2",
            "found enemy 3",
            "friendly fire 1",
            "friendly fire 2",
            "friendly fire 3",
            "friendly fire 4",
            "friendly fire 5",
            "friendly grenade 1",
            "friendly grenade 2",
            "friendly grenade 3",
            "friendly grenade 4",
            "grenade 1",
            "grenade 2",
            "grenade 3",
            "grenade ready 1",
            "grenade ready 2",
            "grenade ready 3",
            "grenade ready 4",
            "grenade ready 5",
            "grenade ready 6",
            "grenade ready 7"

};
/**
 * Raw resource ids, matched by index with items. It is static, so every Tab1 instance shares one
 * array.
 */
public static int[] soundfiles = new int[]{
            R.raw.actor_come_1,
            R.raw.actor_come_2,
            R.raw.actor_come_3,
            R.raw.actor_help_1,
            R.raw.actor_help_2,
            R.raw.actor_help_3,
            R.raw.actor_in_battle_1,
            R.raw.actor_in_battle_2,
            R.raw.actor_in_battle_3,
            R.raw.anomaly_0,
            R.raw.attack_1,
            R.raw.attack_2,
            R.raw.attack_3,
            R.raw.attack_4,
            R.raw.attack_5,
            R.raw.attack_6,
            R.raw.attack_7,
            R.raw.attack_8,
            R.raw.attack_9,
            R.raw.attack_begin_1,
            R.raw.attack_begin_2,
            R.raw.attack_begin_3,
            R.raw.attack_ready_1,
            R.raw.attack_ready_2,
            R.raw.attack_ready_3,
            R.raw.backup_1,
            R.raw.backup_2,
            R.raw.backup_3,
            R.raw.backup_4,
            R.raw.backup_5,
            R.raw.backup_6,
            R.raw.begin_reply_1,
            R.raw.begin_reply_2,
            R.raw.begin_reply_3,
            R.raw.begin_reply_4,
            R.raw.begin_reply_5,
            R.raw.breath_1,
            R.raw.breath_2,
            R.raw.check_1,
            R.raw.check_2,
            R.raw.check_3,
            R.raw.check_4,
            R.raw.counter_attack_begin_1,
            R.raw.counter_attack_begin_2,
            R.raw.counter_attack_begin_3,
            R.raw.cover_fire_1,
            R.raw.cover_fire_2,
            R.raw.cover_fire_3,
            R.raw.cover_fire_4,
            R.raw.cover_fire_5,
            R.raw.cover_fire_6,
            R.raw.death_1,
            R.raw.death_2,
            R.raw.death_3,
            R.raw.death_4,
            R.raw.death_5,
            R.raw.death_6,
            R.raw.death_7,
            R.raw.detour_1,
            R.raw.detour_10,
            R.raw.detour_2,
            R.raw.detour_3,
            R.raw.detour_4,
            R.raw.detour_5,
            R.raw.detour_6,
            R.raw.detour_7,
            R.raw.detour_8,
            R.raw.detour_9,
            R.raw.end_defence_1,
            R.raw.end_defence_2,
            R.raw.end_defence_3,
            R.raw.end_fight_1,
            R.raw.end_fight_2,
            R.raw.end_fight_3,
            R.raw.enemy_1,
            R.raw.enemy_10,
            R.raw.enemy_11,
            R.raw.enemy_12,
            R.raw.enemy_2,
            R.raw.enemy_3,
            R.raw.enemy_4,
            R.raw.enemy_5,
            R.raw.enemy_6,
            R.raw.enemy_7,
            R.raw.enemy_8,
            R.raw.enemy_9,
            R.raw.found_enemy_1,
            R.raw.found_enemy_2,
            R.raw.found_enemy_3,
            R.raw.friendly_fire_1,
            R.raw.friendly_fire_2,
            R.raw.friendly_fire_3,
            R.raw.friendly_fire_4,
            R.raw.friendly_fire_5,
            R.raw.friendly_grenade_1,
            R.raw.friendly_grenade_2,
            R.raw.friendly_grenade_3,
            R.raw.friendly_grenade_4,
            R.raw.grenade_1,
            R.raw.grenade_2,
            R.raw.grenade_3,
            R.raw.grenade_ready_1,
            R.raw.grenade_ready_2,
            R.raw.grenade_ready_3,
            R.raw.grenade_ready_4,
            R.raw.grenade_ready_5,
            R.raw.grenade_ready_6,
            R.raw.grenade_ready_7
};

    /**
     * Index of the last long-pressed item. savefile uses it for the file name and setTone for the
     * file name and title, because setTone runs later from a second dialog that has no index of
     * its own.
     */
    int position;
    View layout;
    /**
     * Folder for saved copies, set in onCreateView. setTone reads this field, while savefile
     * builds its own local folder from the same path.
     */
    File directory;
    GridView myGridView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.tab1_layout, container, false);
        // Kept as the anchor view for the Snackbar in requestPermissions.
        layout = rootView.findViewById(R.id.tab1);

        File sd = Environment.getExternalStorageDirectory();
        // This path string is repeated in savefile and in the share intent; all three must stay
        // identical or the shared or registered file will not be found.
        directory = new File(sd.getAbsolutePath() + "/2131689541/");

        myGridView = (GridView) rootView.findViewById(R.id.tabOneGridView);
        // The activity is passed as the adapter's context, which is what lets a tap reach
        // MainActivity.TabOneItemClicked.
        myGridView.setAdapter(new CustomGridAdapter(getActivity(), items));


        myGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id){
                // Stored before any dialog opens, so savefile and setTone later see the same index
                // as pos.
                position = pos;

                AlertDialog.Builder adb = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);

                CharSequence options[] = new CharSequence[]{getText(R.string.share_sound_title), getText(R.string.set_tone_as_title)};

                adb.setItems(options,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    // which follows the order of options: 0 is share, 1 is set as tone.
                    switch (which){
                            case 0: {
                                // Checking for WRITE_EXTERNAL_STORAGE PERMISSION
                                if (ContextCompat.checkSelfPermission(getContext(),
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    // This branch only asks for permission; nothing is shared on
                                    // this press, and the share runs on a later long press once
                                    // the check passes.
                                    ActivityCompat.requestPermissions(Tab1.this.getActivity(),
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                                }else{
                                    // Writes "<label>.mp3", the same name the FileProvider URI
                                    // below points to; the file must exist before the chooser
                                    // starts.
                                    savefile(pos, true);

                                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                    // The authority is the package name plus ".fileprovider" and
                                    // must match a FileProvider declared for the app, or
                                    // getUriForFile throws.
                                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", new File(android.os.Environment.getExternalStorageDirectory().toString() + "/2131689541/" + items[position] + ".mp3")));
                                    // Without this grant the receiving app could not open the
                                    // content URI.
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.setType("audio/mp3");
                                    startActivity(Intent.createChooser(intent, getText(R.string.share_sound_via)));
                                }

                                break;
                            }
                            case 1:
                                // The permission prompt and the settings Snackbar are
                                // asynchronous, so the checks below see the state from before the
                                // user answers; on first use nothing after this runs.
                                requestPermissions();
                                if (ContextCompat.checkSelfPermission(getContext(),
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        == PackageManager.PERMISSION_GRANTED) {
                                    // From Android M on, changing the default tone also needs the
                                    // write-settings grant, checked with canWrite; older versions
                                    // need only storage access.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (Settings.System.canWrite(Tab1.this.getContext())){
                                            // show() does not block, so savefile runs right after
                                            // the dialog appears and the bare-named copy exists
                                            // before the user picks a tone type.
                                            buildalertdielog_withpermissions();
                                            savefile(pos, false);
                                        }
                                    }else {
                                        buildalertdielog_withpermissions();
                                        savefile(pos, false);
                                    }
                                }
                                break;
                        }
                    }
                }).create();
                adb.show();
                return true;
            }
        });
        return rootView;
    }

    /**
     * Only acts on Android M and later. It asks for storage access if it is missing, and if the
     * app may not change system settings it shows an indefinite Snackbar whose OK button opens the
     * system screen for that grant.
     */
    private void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(Tab1.this.getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(Tab1.this.getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                }
                if (!Settings.System.canWrite(Tab1.this.getContext())) {
                    Snackbar
                            .make(layout,  getText(R.string.notice_that_app_needs_access_to_settings), Snackbar.LENGTH_INDEFINITE)
                            .setAction("OK", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Context context = view.getContext();
                                    // The "package:" data URI narrows the settings screen to this
                                    // app's own toggle.
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                                    // NEW_TASK lets the intent start from the view's context,
                                    // which may not be an activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            })
                            .show();
                }
        }
    }
    /**
     * Offers ringtone, notification or alarm; choices 0, 1 and 2 map to setTone(1), setTone(2) and
     * setTone(3), and a toast repeats the chosen label.
     */
    public void buildalertdielog_withpermissions(){

            AlertDialog.Builder adb;

            // The Material dialog theme needs Lollipop; older versions fall back to the Holo light
            // theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                adb = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
            }else{
                adb = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_LIGHT);
            }

                CharSequence options[] = new CharSequence[]{getText(R.string.ringtone_title), getText(R.string.notification_title),getText(R.string.alarm_title)};
                adb.setItems(options,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0: {
                                        Toast.makeText(getContext(),  getText(R.string.ringtone_title),  Toast.LENGTH_SHORT).show();
                                        setTone(1);
                                        break;
                                    }
                                    case 1:
                                        Toast.makeText(getContext(),  getText(R.string.notification_title),  Toast.LENGTH_SHORT).show();
                                        setTone(2);
                                        break;
                                    case 2:
                                        Toast.makeText(getContext(),  getText(R.string.alarm_title),  Toast.LENGTH_SHORT).show();
                                        setTone(3);
                                        break;
                                }
                            }
                        })
                        .create();
                adb.show();
        }

    /**
     * Binds one button per label; the item id is simply the position.
     */
    public class CustomGridAdapter extends BaseAdapter {

        private String[] items;
        LayoutInflater inflater;

        private Context context;

        // Constructor
        public CustomGridAdapter(Context c, String[] items) {
            context = c;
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Recycled views are reused; a new one is inflated with no parent, so its own layout
            // params decide its size.
            if(convertView==null)
                convertView = inflater.inflate(R.layout.single_item, null);

            Button btn = (Button) convertView.findViewById(R.id.button);
            // Text and listener are set on every bind, so a recycled button shows its current
            // label and reports its current position, not an old one.
            btn.setText(items[position]);

            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Taps are forwarded only when the context is MainActivity; with any other
                    // context a tap does nothing.
                    if (context instanceof MainActivity){
                        ((MainActivity)context).TabOneItemClicked (position);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Copies a raw sound to external storage. With forSharing true the name gets ".mp3" for sharing.
     * With false it keeps the bare name that setTone expects. The directory is created if absent.
     * An existing file of that name is overwritten.
     */
    public void savefile (int pos, boolean forSharing){

        File sd = Environment.getExternalStorageDirectory();
        File directory = new File(sd.getAbsolutePath() + "/2131689541/");

        directory.mkdirs();
        File file = null;

        // Shared copies get an .mp3 extension, tone copies keep the plain name
        if (forSharing) {
            // The name comes from the position field while the resource below comes from pos; they
            // match because onItemLongClick sets position = pos before either caller runs.
            file = new File(directory, items[position] + ".mp3");
        }else {
            file = new File(directory, items[position]);
        }

        // soundfiles[pos] chooses the audio for the same index as the label used in the name.
        InputStream in = getResources().openRawResource(Tab1.soundfiles[pos]);
        OutputStream out = null;
        try
        {
            out = new FileOutputStream(file);
            // Copies in 1024-byte chunks; read returns -1 at the end, and only the bytes actually
            // read are written, so the last partial chunk is not padded.
            byte[] buff = new byte[1024];
            int read;
            while ((read = in.read(buff, 0, buff.length)) != -1)
            {
                out.write(buff, 0, read);
            }
            // After an IOException the failure is just logged and the streams are closed below. No
            // error reaches the user.
            in.close();
            out.close();
        }
        catch (IOException e)
        {


            // The tag and message are fixed; the exception itself is not logged.
            Log.e("Failed to save file: ", "###");
            // out is still null if the FileOutputStream constructor threw, so it is closed only
            // when it was opened; errors while closing are ignored.
            try { in.close(); if (out != null) out.close(); } catch (IOException ignored) { }


        }

    }


    /**
     * Registers the saved copy in MediaStore and makes it the default tone. toneType 1 is ringtone, 2
     * is notification, 3 is alarm. Any other value sets no tone flags and changes no default.
     */
    public void setTone (int toneType){

        // The bare name matches the copy written by savefile(pos, false); the .mp3 copy used for
        // sharing is not used here.
        File toneCopy = new File(directory, items[position]);

        try
        {

            ContentValues values = new ContentValues();
            // DATA holds the file path, which is also the key used to delete the old row below.
            values.put(MediaStore.MediaColumns.DATA, toneCopy.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, items[position]);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            // Exactly one of the three flags is set true for types 1 to 3, so the sound shows up
            // in only that system picker.
            switch (toneType){
                case 1 :
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    break;
                case 2 :
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    break;
                case 3 :
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, true);
                    break;
            }
            // Keeps the tone out of music listings.
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            //Insert it into the database
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(toneCopy.getAbsolutePath());

            // Rows whose DATA equals this path are deleted first, so setting the same sound again
            // replaces its old entry instead of adding a duplicate row.
            final String where = MediaStore.MediaColumns.DATA + "=?";
            getContext().getContentResolver().delete(uri, where, new String[]{toneCopy.getAbsolutePath()});
            // The URI returned for the new row is what RingtoneManager stores as the default
            // below.
            Uri newUri = getContext().getContentResolver().insert(uri, values);

            // Types 1, 2 and 3 map to TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM, matching
            // the flags set above.
            switch (toneType) {
                case 1:
                    RingtoneManager.setActualDefaultRingtoneUri(
                            getContext(),
                            RingtoneManager.TYPE_RINGTONE,
                            newUri
                    );
                break;
                case 2:
                    RingtoneManager.setActualDefaultRingtoneUri(
                            getContext(),
                            RingtoneManager.TYPE_NOTIFICATION,
                            newUri
                    );
                break;
                case 3:
                    RingtoneManager.setActualDefaultRingtoneUri(
                            getContext(),
                            RingtoneManager.TYPE_ALARM,
                            newUri
                    );
                break;
            }

        }
        catch (Exception e)
        {
            // Any failure from the resolver or RingtoneManager ends up here and is only logged;
            // the user sees no error, and a row already inserted stays in place.
            Log.e("Failed to save: ", "######");

        }
    }
}
