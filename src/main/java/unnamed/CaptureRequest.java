package unnamed;

import android.content.Intent;

import java.io.File;

/** A granted capture consent handed to RecordingService, with what the pending "start" asked for. */
public final class CaptureRequest {
    public final int resultCode;
    public final Object data;
    public final Object primaryFile;
    public final Object secondaryFile;
    public final Object option;
    public final Object callback;

    public CaptureRequest(int resultCode, Intent data, File primaryFile, File secondaryFile, String option, CaptureCompletion callback) {
        this.resultCode = resultCode;
        this.data = data;
        this.primaryFile = primaryFile;
        this.secondaryFile = secondaryFile;
        this.option = option;
        this.callback = callback;
    }
}
