// Stand-in for the maker's in-app video recorder activity, written for this build: as
// RecorderAudioActivity, handing on to the device's camera app (ACTION_VIDEO_CAPTURE).
package net.synero.exview.widget.recorder;

import android.provider.MediaStore;

public class RecorderVideoActivity extends RecorderAudioActivity {
    @Override
    protected String getRecordAction() {
        return MediaStore.ACTION_VIDEO_CAPTURE;
    }
}
