package unnamed;

import android.media.projection.MediaProjection;

/** Ends the recording when the system revokes the media projection. */
public final class ProjectionStopCallback extends MediaProjection.Callback {
    public final CaptureRequest request;

    public ProjectionStopCallback(CaptureRequest request) {
        this.request = request;
    }

    @Override
    public void onStop() {
        RecorderState.recording = false;
    }
}
