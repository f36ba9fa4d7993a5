/*
 * Shows voicemail settings: two recorder fragments, each bound to its own fixed file on external
 * storage, and a label showing the stored IMAP PIN. A private broadcast receiver, registered in
 * onCreate and removed in onDestroy, ties them to the IMAP module. When a recording stops on one
 * of the two files, it is sent as a greeting with its size and duration, and when a PIN change
 * completes the label is refreshed. Tapping the label opens a dialog whose Ok button parses the
 * entered digits and requests the change, but the label only changes when the completion broadcast
 * arrives.
 */
package com.norlerel.android.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.fragments.RecorderFragment;
import com.norlerel.android.lines.Line;
import com.norlerel.android.lines.Lines;
import com.norlerel.android.modules.imap.IMAPModuleIntentsClient;
import com.norlerel.android.settings.ClientSettingsInterface;

import java.io.File;

public class VVMSettingsActivity extends AppCompatActivity  {

    /**
     * Intent extra key under which getStartingIntent stores the line id.
     */
    public static final String EXTRA_LINE_ID = "phone20.lineId";

    private Lines mLines = null;
    private Line mLine = null;
    private EditText mLineName = null;
    private Spinner mIconsSpinner = null;
    private Spinner mIconColorsSpinner = null;
    private BroadcastReceiver mBroadcastReceiver = null;
    TextView pinChangeView;
    File recordingFile, recordingFile2 ;


    public static Intent getStartingIntent(Context context, String lineId) {
      Intent intent = new Intent(context, VVMSettingsActivity.class);
      intent.putExtra(EXTRA_LINE_ID, lineId);

      return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vvm_settings);

        setTitle("VVM Settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getIntent();

        // Both recorder fragments must be declared in the vvm_settings layout, because each lookup
        // result is used without a null check.
        RecorderFragment recorderFragment = (RecorderFragment) getSupportFragmentManager().findFragmentById(R.id.record_message);

        // Each fragment records into its own file, and the receiver accepts a stopped recording
        // only when its path equals one of these two paths.
        recordingFile = new File(Environment.getExternalStorageDirectory(), "lcarrier_vmail_w.3gpp");
        recorderFragment.setRecordingFile(recordingFile);

        RecorderFragment recorderFragment2 = (RecorderFragment) getSupportFragmentManager().findFragmentById(R.id.record_message2);

        recordingFile2 = new File(Environment.getExternalStorageDirectory(), "lcarrier_vmail_aw.3gpp");
        recorderFragment2.setRecordingFile(recordingFile2);

        registerListener();

        pinChangeView = (TextView)findViewById(R.id.vvmPinChange);

        pinChangeView.setOnClickListener(pinChangeListener);

        // Adds four spaces and the stored PIN after the label's layout text, so a PIN of 1234
        // gives the layout text followed by "    1234".
        pinChangeView.append("    " +ClientSettingsInterface.vVoiceMail.getImapPinNumber());

   }

    /**
     * True only for an existing file whose path string equals path exactly; no canonical form is
     * taken, so two spellings of the same location do not match, and null on either side gives
     * false.
     */
    private static boolean isRecordingFile(File file, String path) {
        return file != null && path != null && file.exists() && file.getPath().equals(path);
    }

    /**
     * Returns the duration metadata in milliseconds, or 0 when the key is absent or reading the
     * source throws; the release in finally has its own catch so a failing release cannot replace
     * the returned value.
     */
    private long getAudioLength(String pFile){
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(pFile);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return time!=null?Long.valueOf(time):0;

        }catch (Exception e){
            return 0;
        }finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }

    }
    @Override
    protected void onDestroy() {
       if(mBroadcastReceiver!=null){
           unregisterReceiver(mBroadcastReceiver);
           mBroadcastReceiver = null;
       }

       super.onDestroy();
    }

    private void registerListener() {
        IntentFilter filter = new IntentFilter("VOICEMAIL_RECORDING_STOPPED");
        filter.addAction("IMAP_VOICE_MAIL_PIN_CHANGE_COMPLETE");

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                if(intent != null){
                    if(intent.getAction().equals("VOICEMAIL_RECORDING_STOPPED")){

                        String recordedFile = intent.getStringExtra("FILE_PATH");

                        // Stops for any other path, or for a file that no longer exists, are
                        // ignored, so recordings made to other paths are never sent as greetings.
                        if(!isRecordingFile(recordingFile, recordedFile) && !isRecordingFile(recordingFile2, recordedFile)){
                            return;
                        }

                        IMAPModuleIntentsClient client = new IMAPModuleIntentsClient(VVMSettingsActivity.this);
                        // The size goes as the decimal string of the file length, and the duration
                        // goes through a string back to int, e.g. an 8192-byte, 5300 ms recording
                        // sends "8192" and 5300; 0 is sent as the duration when the metadata could
                        // not be read.
                        client.sendGreetingReqJni("Greetings",  ClientSettingsInterface.Profile.getIMPI(),ClientSettingsInterface.Profile.getIMPI(), "Auto Response Voice Mail", System.currentTimeMillis(), "Auto Response Voice Mail", recordedFile, "audio/3gpp", ""+new File(recordedFile).length(), Integer.parseInt(""+getAudioLength(recordedFile)), -1, "sit");
                    }else if(intent.getAction().equals("IMAP_VOICE_MAIL_PIN_CHANGE_COMPLETE")){
                        // The text is cleared first so repeated completions do not stack, and the
                        // label then reads "Voicemail PIN change    " plus the newly stored PIN.
                        pinChangeView.setText("");
                        pinChangeView.append("Voicemail PIN change    " +ClientSettingsInterface.vVoiceMail.getImapPinNumber());
                    }
                }
            }
        };
        MingleUtils.registerPrivateReceiver(this, mBroadcastReceiver,filter);

    }


    View.OnClickListener pinChangeListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder alert = new AlertDialog.Builder(VVMSettingsActivity.this);
            final EditText input = new EditText(VVMSettingsActivity.this);
            input.setText(""+ ClientSettingsInterface.vVoiceMail.getImapPinNumber());
            alert.setView(input);
            alert.setTitle("Change Voicemail PIN");
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                int newPin;
                try {
                    // Parsing as int drops leading zeros, so "0123" is sent as 123.
                    newPin = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    // an empty field, a non-digit or a number past int, which the engine takes
                    Toast.makeText(VVMSettingsActivity.this, "Your voicemail PIN change has been failed.", Toast.LENGTH_SHORT).show();
                    return;
                }
                IMAPModuleIntentsClient client = new IMAPModuleIntentsClient(VVMSettingsActivity.this);
                // Sends the new PIN followed by the current one; the label is updated only by the
                // completion broadcast handled in registerListener.
                client.SetVMPinChangeReqJni(newPin, ClientSettingsInterface.vVoiceMail.getImapPinNumber(), -1L, "sit");
            }
        });
            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            alert.show();
        };
    };

    @Override
    protected void onPause() {
        super.onPause();

    }

    private void saveLine() {
        // Get the line data from UI and update the line.
        CharSequence name = mLineName.getText();
        // The trimmed text replaces the line name only when something remains, so a blank field
        // keeps the existing name, and the line is saved either way.
        if (name != null)
            name = name.toString().trim();

        if (!TextUtils.isEmpty(name)) {
            mLine.name = name.toString();
        }

        // save
        Lines.getInstance().updateLine(mLine);
    }
}
