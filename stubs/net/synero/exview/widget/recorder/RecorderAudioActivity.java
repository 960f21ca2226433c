// Stand-in for the maker's in-app sound recorder activity, written for this build: a small
// stand-in that hands on to the device's own recorder (RECORD_SOUND_ACTION) and returns its result
// as is: RESULT_OK with the recording's Uri as data. Callers copy that Uri to their EXTRA_PATH.
// Without a recorder on the device the result is RESULT_CANCELED.
package net.synero.exview.widget.recorder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

public class RecorderAudioActivity extends Activity {
    protected String getRecordAction() {
        return MediaStore.Audio.Media.RECORD_SOUND_ACTION;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        try {
            startActivityForResult(new Intent(getRecordAction()), 1);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }
}
