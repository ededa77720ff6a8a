/*
 * Shows a grid of labelled buttons, one per entry of items, and gives each sound a share action
 * and a set-as-tone action. A tap forwards the button's index to the hosting MainActivity. A
 * long-press records the index in position and opens a two-entry menu. Sharing copies the raw
 * resource into a folder on external storage with an ".mp3" suffix and sends it through a chooser
 * as a FileProvider URI. Setting a tone checks permissions and copies the resource without a
 * suffix, then offers ringtone, notification or alarm; setTone registers the copy in MediaStore
 * and makes it the system default. savefile and setTone both read position, so they only make
 * sense after a long-press has chosen an item.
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

public class Tab3 extends Fragment {

    /**
     * View that requestPermissions anchors its Snackbar to; it is assigned in onCreateView, so
     * that method must have run first.
     */
    View layout;
    GridView myGridView;
    /**
     * Index of the most recently long-pressed grid item. The dialog callbacks, savefile and
     * setTone run later and all read it. It keeps its value until the next long-press.
     */
    int position;

    /**
     * Raw resource ids indexed by the same grid position as items. Entry i must be the sound
     * labelled items[i], so a new sound goes in at the same index in both arrays.
     */
    public static int[] soundfiles = {R.raw.ready_1, R.raw.ready_2, R.raw.ready_3, R.raw.relax_1,
            R.raw.relax_2, R.raw.relax_3, R.raw.reply_1, R.raw.reply_2, R.raw.reply_3,
            R.raw.request_help_vs_csky_1, R.raw.request_help_vs_dolg_1, R.raw.request_help_vs_freedom_1,
            R.raw.request_help_vs_military_1, R.raw.request_help_vs_mutant_1, R.raw.request_help_vs_stalker_1,
            R.raw.request_help_vs_zombied_1, R.raw.run_1, R.raw.script_attack_1, R.raw.script_attack_10,
            R.raw.script_attack_11, R.raw.script_attack_12, R.raw.script_attack_13, R.raw.script_attack_14,
            R.raw.script_attack_15, R.raw.script_attack_2, R.raw.script_attack_3, R.raw.script_attack_4,
            R.raw.script_attack_5, R.raw.script_attack_6, R.raw.script_attack_7, R.raw.script_attack_8,
            R.raw.script_attack_9, R.raw.search_1, R.raw.search_10, R.raw.search_11,
            R.raw.search_12, R.raw.search_13, R.raw.search_14, R.raw.search_15, R.raw.search_16,
            R.raw.search_17, R.raw.search_18, R.raw.search_2, R.raw.search_3, R.raw.search_4,
            R.raw.search_5, R.raw.search_6, R.raw.search_7, R.raw.search_8, R.raw.search_9,
            R.raw.sec_2_actor_come_1, R.raw.sec_2_actor_come_2, R.raw.sec_2_actor_come_3,
            R.raw.sec_2_actor_help_1, R.raw.sec_2_actor_help_2, R.raw.sec_2_actor_help_3,
            R.raw.sec_2_actor_in_battle_1, R.raw.sec_2_actor_in_battle_2, R.raw.sec_2_actor_in_battle_3,
            R.raw.sec_2_anomaly_0, R.raw.sec_2_attack_1, R.raw.sec_2_attack_2, R.raw.sec_2_attack_3,
            R.raw.sec_2_attack_4, R.raw.sec_2_attack_5, R.raw.sec_2_attack_6, R.raw.sec_2_attack_7,
            R.raw.sec_2_attack_8, R.raw.sec_2_attack_9, R.raw.sec_2_attack_begin_1,
            R.raw.sec_2_attack_begin_2, R.raw.sec_2_attack_begin_3, R.raw.sec_2_attack_ready_1,
            R.raw.sec_2_attack_ready_2, R.raw.sec_2_attack_ready_3, R.raw.sec_2_backoff_1,
            R.raw.sec_2_backoff_2, R.raw.sec_2_backoff_3, R.raw.sec_2_backoff_4,
            R.raw.sec_2_backoff_5, R.raw.sec_2_backoff_6, R.raw.sec_2_backoff_7,
            R.raw.sec_2_backoff_8, R.raw.sec_2_backup_1, R.raw.sec_2_backup_2,
            R.raw.sec_2_backup_3, R.raw.sec_2_backup_4, R.raw.sec_2_backup_5,
            R.raw.sec_2_backup_6, R.raw.sec_2_begin_reply_1, R.raw.sec_2_begin_reply_2,
            R.raw.sec_2_begin_reply_3, R.raw.sec_2_begin_reply_4, R.raw.sec_2_begin_reply_5,
            R.raw.sec_2_breath_1, R.raw.sec_2_breath_2, R.raw.sec_2_check_1,
            R.raw.sec_2_check_2, R.raw.sec_2_check_3, R.raw.sec_2_check_4,
            R.raw.sec_2_counter_attack_begin_1, R.raw.sec_2_counter_attack_begin_2,
            R.raw.sec_2_counter_attack_begin_3};

    /**
     * Folder that setTone resolves the tone copy against. savefile and the share URI build the
     * same path on their own, so the three must stay identical.
     */
    File directory;

    /**
     * Button labels, which are also the file names and MediaStore titles. For example, "ready 1"
     * is saved as "ready 1.mp3" for sharing and as plain "ready 1" for a tone.
     */
    public String[] items ={"ready 1", "ready 2", "ready 3", "relax 1", "relax 2", "relax 3", "reply 1", "reply 2", "reply 3",
            "request help vs csky 1", "request help vs dolg 1", "request help vs freedom 1", "request help vs military 1",
            "request help vs mutant 1", "request help vs stalker 1", "request help vs zombied 1", "run 1", "script attack 1", "script attack 10",
            "script attack 11", "script attack 12", "script attack 13", "script attack 14", "script attack 15", "script attack 2", "script attack 3",
            "script attack 4", "script attack 5", "script attack 6", "script attack 7", "script attack 8", "script attack 9", "search 1",
            "search 10", "search 11", "search 12", "search 13", "search 14", "search 15", "search 16", "search 17", "search 18", "search 2", "search 3",
            "search 4", "search 5", "search 6", "search 7", "search 8", "search 9", "sec 2 actor come 1", "sec 2 actor come 2",
            "sec 2 actor come 3", "sec 2 actor help 1", "sec 2 actor help 2", "sec 2 actor help 3", "sec 2 actor in battle 1", "sec 2 actor in battle 2",
            "sec 2 actor in battle 3", "sec 2 anomaly 0", "sec 2 attack 1", "sec 2 attack 2", "sec 2 attack 3", "sec 2 attack 4", "sec 2 attack 5",
            "sec 2 attack 6", "sec 2 attack 7", "sec 2 attack 8", "sec 2 attack 9", "sec 2 attack begin 1", "sec 2 attack begin 2", "sec 2 attack begin 3",
            "sec 2 attack ready 1", "sec 2 attack ready 2", "sec 2 attack ready 3", "sec 2 backoff 1", "sec 2 backoff 2", "sec 2 backoff 3",
            "sec 2 backoff 4", "sec 2 backoff 5", "sec 2 backoff 6", "sec 2 backoff 7", "sec 2 backoff 8", "sec 2 backup 1", "sec 2 backup 2", "sec 2 backup 3",
            "sec 2 backup 4", "sec 2 backup 5", "sec 2 backup 6", "sec 2 begin reply 1", "sec 2 begin reply 2", "sec 2 begin reply 3",
            "sec 2 begin reply 4", "sec 2 begin reply 5", "sec 2 breath 1", "sec 2 breath 2", "sec 2 check 1", "sec 2 check 2", "sec 2 check 3",
            "sec 2 check 4", "sec 2 counter attack begin 1", "sec 2 counter attack begin 2", "sec 2 counter attack begin 3"};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.tab3_layout, container, false);

        layout = view.findViewById(R.id.tab3);

        // Every path in this class is built under the root of primary external storage.
        File externalStorage = Environment.getExternalStorageDirectory();

        directory = new File(externalStorage.getAbsolutePath() + "/2131689541/");

        myGridView = (GridView) view.findViewById(R.id.tabThreeGridView);


        // The activity is passed as the context so that the adapter's click handler can cast it to
        // MainActivity.
        myGridView.setAdapter(new CustomGridAdapter(getActivity(), items));

        myGridView.setOnItemLongClickListener(new GridView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int pos, long id) {

                // The index is stored because the menu, savefile and setTone all run after this
                // callback has returned.
                position = pos;

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);

                builder.setItems(new CharSequence[]{getText(R.string.share_sound_title), getText(R.string.set_tone_as_title)},
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, final int which) {

                                // which is the index of the chosen menu entry: 0 is the share
                                // string and 1 is the set-as-tone string.
                                switch (which) {
                                    case 0:
                                            // Without storage permission this branch only asks for
                                            // it and shares nothing. The user has to long-press
                                            // again once permission is granted.
                                            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                    != PackageManager.PERMISSION_GRANTED) {
                                                ActivityCompat.requestPermissions(getActivity(),
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                                            } else {
                                                // The copy is synchronous and finishes before the
                                                // intent is built. The name, items[position] plus
                                                // ".mp3", matches the file the next line points at.
                                                savefile(pos, true);
                                                Intent sendIntent = new Intent("android.intent.action.SEND");
                                                // The authority is the package name plus
                                                // ".fileprovider"; it must match the FileProvider
                                                // authority the app registers, or getUriForFile
                                                // throws.
                                                Uri fileUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", new File(Environment.getExternalStorageDirectory().toString() + "/2131689541/" + items[position] + ".mp3"));
                                                // Gives the app the user picks read access to this
                                                // content URI only.
                                                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                                                sendIntent.setType("audio/mp3");
                                                startActivity(Intent.createChooser(sendIntent, getText(R.string.share_sound_via)));
                                            }
                                        break;
                                    case 1:

                                        // This may start system prompts but returns at once, so
                                        // the check below sees the permission state from before
                                        // the user answers.
                                        requestPermissions();

                                        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                == PackageManager.PERMISSION_GRANTED) {


                                            // From Android M, changing default tones needs the
                                            // user-granted write-settings access that canWrite
                                            // reports. Earlier versions skip that check.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                if (Settings.System.canWrite(getContext())) {
                                                    // The dialog does not block, so savefile finishes
                                                    // the copy while the menu is still on screen, before
                                                    // any choice reaches setTone.
                                                    buildalertdielog_withpermissions();
                                                    savefile(pos, false);
                                                }
                                            } else {

                                                buildalertdielog_withpermissions();
                                                savefile(pos, false);
                                            }
                                        }
                                        break;
                                }
                            }
                        });

                builder.create();

                builder.show();

                // Returning true consumes the long-press, so no ordinary click is delivered for
                // the same touch.
                return true;
            }
        });
        return view;
    }

    /**
     * Asks for storage permission if it is missing. If the app cannot write system settings, it
     * shows a Snackbar whose OK action opens the system screen that grants that access. Below
     * Android M it does nothing.
     */
    private void requestPermissions(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


            if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request code 0 matches the request in onCreateView. The answer goes to the
                // activity's permission-result callback, not to this fragment.
                ActivityCompat.requestPermissions(this.getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }

            if (!Settings.System.canWrite(getContext())) {

                // LENGTH_INDEFINITE keeps the notice visible until the user taps OK or dismisses
                // it.
                Snackbar snackbar = Snackbar.make(layout, getText(R.string.notice_that_app_needs_access_to_settings), Snackbar.LENGTH_INDEFINITE);

                snackbar.setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Context context = view.getContext();
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The "package:" URI opens the write-settings screen for this app instead
                        // of the full list of apps.
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
                snackbar.show();
            }
        }
    }

    /**
     * Offers three tone kinds and maps menu index 0, 1 and 2 to setTone arguments 1, 2 and 3. It
     * relies on position being set and on the suffix-less copy already existing.
     */
    public void buildalertdielog_withpermissions() {
        AlertDialog.Builder builder;
        // Material dialog themes exist only from Lollipop, so older versions fall back to the Holo
        // light theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder  = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder  = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_LIGHT);
        }

        builder.setItems(new CharSequence[]{ getText(R.string.ringtone_title), getText(R.string.notification_title),
                        getText(R.string.alarm_title)},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, final int which) {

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

        builder.create();

        builder.show();
    }

    /**
     * Adapter that turns each label into a Button. An item's id is simply its index, and a tap
     * passes that index to MainActivity.TabThreeItemClicked.
     */
    public class CustomGridAdapter extends BaseAdapter {

        private Context context;

        private String items[];

        LayoutInflater inflter;

        public CustomGridAdapter(Context context, String[] items) {
            this.context = context;
            this.items = items;
            inflter = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The grid shows exactly as many cells as there are labels, so soundfiles must have at
            // least that many entries.
            return items.length;
        }

        @Override
        public Object getItem(int i) {
            return items[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            // Inflate the item layout when there is no view to reuse
            if (view == null) {
                view = inflter.inflate(R.layout.single_item, null);
            }

            final Button button = (Button) view.findViewById(R.id.button);
            button.setText(items[position]);

            // The listener is replaced on every bind, so a recycled view reports the position it
            // now shows rather than the one it was first created for.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If the adapter's context is not a MainActivity, taps are silently ignored.
                    if(context instanceof MainActivity)
                        ((MainActivity)context).TabThreeItemClicked(position);
                }
            });

            return view;
        }
    }


    /**
     * Copies raw resource soundfiles[pos] into the shared folder. The file name comes from
     * items[position], not from pos, so callers pass the same index as position. With forSharing
     * true the name gets ".mp3"; otherwise it is the bare label. An existing file with that name
     * is overwritten.
     */
    public void savefile(int pos, boolean forSharing) {
        // mkdirs creates any missing parent folders. If the folder still cannot be made, the
        // FileOutputStream below throws and the catch handles it.
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/2131689541/");
        folder.mkdirs();

        File outputFile;

        if (forSharing)
            outputFile = new File(folder, items[position] + ".mp3");
        else
            outputFile = new File(folder, items[position]);

        // The sound is chosen by pos, while the file name above is chosen by position.
        InputStream in = getResources().openRawResource(soundfiles[pos]);
        OutputStream out = null;

        try {
            out = new FileOutputStream(outputFile);
            // The file is copied in chunks of up to 1024 bytes. read returns how many bytes it
            // got, or -1 at the end. For a 2500-byte sound the writes are 1024, 1024 and 452
            // bytes, so the last chunk is never padded.
            byte[] buff = new byte[1024];
            int read = 0;

            while ((read = in.read(buff, 0, buff.length)) != -1) {
                out.write(buff, 0, read);
            }

            // These closes run only when the copy succeeds; the failure path closes the streams in
            // the catch.
            in.close();
            out.close();
        } catch (IOException e) {
            // On an I/O error the copy stops and only a log line is written; the caller is not
            // told. The streams are closed here too.
            Log.e("Failed to save file: ", "###");
            try { in.close(); if (out != null) out.close(); } catch (IOException ignored) { }
        }
    }

    /**
     * Registers the suffix-less copy in MediaStore and makes it the default for the chosen kind: 1
     * is ringtone, 2 is notification, 3 is alarm. Any other value still inserts a row, but with no
     * tone flags and no new default.
     */
    public void setTone(int whichSetting) {

        // Bare label with no suffix. It must match the name savefile writes when forSharing is
        // false.
        File toneCopy = new File(directory, items[position]);

        try {
            ContentValues newValues = new ContentValues();

            // The DATA column ties the row to the file path; the delete below also matches on this
            // path.
            newValues.put(MediaStore.MediaColumns.DATA, toneCopy.getAbsolutePath());
            newValues.put(MediaStore.MediaColumns.TITLE, items[position]);
            newValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");

            // Exactly one of the three flags is true, so the row is offered only in the matching
            // system picker.
            switch (whichSetting) {
                case 1:
                    newValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    newValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    newValues.put(MediaStore.Audio.Media.IS_ALARM, false);
                    break;
                case 2:
                    newValues.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                    newValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                    newValues.put(MediaStore.Audio.Media.IS_ALARM, false);
                    break;
                case 3:
                    newValues.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                    newValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    newValues.put(MediaStore.Audio.Media.IS_ALARM, true);
                    break;
            }

            newValues.put(MediaStore.Audio.Media.IS_MUSIC, false);

            // Chooses the audio content table that matches the storage area where the file's path
            // lies.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(toneCopy.getAbsolutePath());

            // Removing any row with the same path first means that choosing the same sound again
            // replaces its entry instead of adding a duplicate.
            getContext().getContentResolver().delete(
                    uri,
                    MediaStore.MediaColumns.DATA + "=?",
                    new String[]{toneCopy.getAbsolutePath()});

            Uri newUri = getContext().getContentResolver().insert(uri, newValues);

            // Uses the same mapping as the flags above, so the row's marking and the default being
            // set always agree.
            switch (whichSetting) {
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

        } catch (Exception e) {
            // Any exception is logged and swallowed, including a SecurityException from writing
            // system settings without access. The user then sees only the earlier toast.
            Log.e("Failed to save: ", "######");
        }

    }

}
