/*
 * Publishes the live activity to AppBridge through a weak reference and handles the result of the
 * capture-permission request. On a grant, it moves the pending capture into a CaptureRequest,
 * hands it to RecordingService through that class's static slot, and starts the service with the
 * "capture" action. A denial or missing data is reported back as "denied".
 */
package com.dorritra.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import unnamed.AppBridge;
import unnamed.BitmapDecoder;
import unnamed.CaptureCompletion;
import unnamed.CaptureRequest;
import unnamed.ChannelResult;
import unnamed.EngineActivity;
import unnamed.PendingCapture;

public final class MainActivity extends EngineActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A WeakReference keeps this static field from holding the activity alive after it is
        // gone.
        AppBridge.activityRef = new WeakReference(this);
    }

    @Override
    public final void onDestroy() {
        Reference reference = AppBridge.activityRef;
        // The field is cleared only if it still points at this instance, so a newer activity's
        // reference is not wiped.
        if ((reference != null ? (Activity) reference.get() : null) == this) {
            AppBridge.activityRef = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code go to the superclass unchanged.
        if (requestCode != 7301) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        PendingCapture pending = AppBridge.pendingCapture;
        if (pending == null) {
            return;
        }
        // The slot is cleared before the callback runs, so the same capture cannot be completed
        // twice.
        AppBridge.pendingCapture = null;
        // Any code but RESULT_OK, or missing data, reports "denied" to the caller.
        if (resultCode != RESULT_OK || data == null) {
            ChannelResult resultCallback = (ChannelResult) pending.result;
            resultCallback.error("denied", null, null);
            return;
        }
        Context context = AppBridge.context;
        // A missing application context is reported as uninitialized rather than starting the
        // service.
        if (context == null) {
            BitmapDecoder.throwUninitialized("context");
            throw null;
        }
        CaptureCompletion completion = new CaptureCompletion(2, pending);
        // RecordingService reads and clears this static slot when it handles the "capture" action.
        RecordingService.pendingCapture = new CaptureRequest(resultCode, data, (File) pending.primaryFile, (File) pending.secondaryFile, (String) pending.option, completion);
        Intent action = new Intent(context, RecordingService.class).setAction("capture");
        context.startForegroundService(action);
    }
}
