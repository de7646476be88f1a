/*
 * Runs the recording foreground service. It handles the actions "pause", "resume" and "stop", and
 * "capture" or no action at all. Pause and resume change RecorderState.paused only while recording
 * and always broadcast the status, then fall through to the foreground step. Stop only broadcasts
 * a request. For "capture", it takes the request left by MainActivity, promotes the service with
 * the matching type, opens the media projection and starts RecorderState, then reports null or an
 * error message to the request's completion. A partial wake lock is held from the first successful
 * foreground start until onDestroy.
 */
package com.dorritra.app;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import java.io.File;
import java.util.Collections;

import unnamed.AppBridge;
import unnamed.BitmapDecoder;
import unnamed.CaptureCompletion;
import unnamed.CaptureRequest;
import unnamed.ForegroundHelper;
import unnamed.ProjectionStopCallback;
import unnamed.RecorderState;
import unnamed.TaskRunner;

public final class RecordingService extends Service {
    public static final int captureServiceType;
    public static final int defaultServiceType;
    /**
     * Handoff slot filled by MainActivity. Only a "capture" start reads it, and that read also
     * clears it.
     */
    public static CaptureRequest pendingCapture;
    /**
     * Static, so it persists across starts. Pause and resume re-enter the foreground with whatever
     * type the last capture or null-action start chose.
     */
    public static int serviceType;
    public PowerManager.WakeLock wakeLock;

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started.
        return null;
    }

    static {
        // The foreground service type argument is only used on API 29 and above, so older releases
        // get 0.
        int i = Build.VERSION.SDK_INT;
        // microphone; microphone plus media projection while capturing system audio
        defaultServiceType = i >= 29 ? 128 : 0;
        captureServiceType = i >= 29 ? 160 : 0;
        serviceType = defaultServiceType;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent yields a null action, which is handled like a default start below.
        String string = intent != null ? intent.getAction() : null;
        if (string != null) {
            // Each case label is the hashCode of the string that its equals check then confirms,
            // which guards against hash collisions. Unmatched actions fall through to the
            // foreground path.
            switch (string.hashCode()) {
                case -934426579:
                    if (string.equals("resume")) {
                        if (RecorderState.recording) {
                            RecorderState.paused = false;
                        }
                        // The status event is sent even when not recording, so the listener always
                        // gets the current state.
                        AppBridge.sendEvent(RecorderState.statusEvent());
                        break;
                    }
                    break;
                case 106440182:
                    if (string.equals("pause")) {
                        if (RecorderState.recording) {
                            RecorderState.paused = true;
                        }
                        AppBridge.sendEvent(RecorderState.statusEvent());
                        break;
                    }
                    break;
                case 3540994:
                    if (string.equals("stop")) {
                        AppBridge.sendEvent(Collections.singletonMap("type", "stopRequested"));
                        // Stop only notifies the listener; the service keeps running until stopped
                        // elsewhere.
                        return START_NOT_STICKY;
                    }
                    break;
            }
        }
        CaptureRequest request;
        // Only "capture" consumes the slot. Other actions leave it for a later capture start.
        if (BitmapDecoder.areEqual(intent != null ? intent.getAction() : null, "capture")) {
            request = pendingCapture;
            pendingCapture = null;
        } else {
            request = null;
        }
        Object action = intent != null ? intent.getAction() : null;
        // Example on API 29+: a capture with a request uses 160; a capture with no request, or a
        // null action, uses 128; pause and resume leave the previous value untouched.
        if (BitmapDecoder.areEqual(action, "capture") || action == null) {
            serviceType = request != null ? captureServiceType : defaultServiceType;
        }
        // After startForegroundService, the service is expected to call startForeground promptly,
        // which is why the call comes before the slower projection setup.
        Notification notification = TaskRunner.buildNotification(this);
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                ForegroundHelper.startForeground(this, notification, serviceType);
            } else {
                // 1001 is the notification id used on releases before API 29, where no type is
                // passed.
                startForeground(1001, notification);
            }
        } catch (Exception e3) {
            // The error text is the exception message, or its toString when the message is null.
            // Only a start that carried a request stops the service. On this path no wake lock is
            // taken.
            if (request != null) {
                String message2 = e3.getMessage();
                ((CaptureCompletion) request.callback).complete(message2 == null ? e3.toString() : message2);
            }
            if (request != null) {
                stopSelf();
                return START_NOT_STICKY;
            }
            return START_NOT_STICKY;
        }
        if (request != null) {
            MediaProjection mediaProjection = null;
            try {
                // resultCode and data come from the user's grant in MainActivity.onActivityResult.
                mediaProjection = getSystemService(MediaProjectionManager.class).getMediaProjection(request.resultCode, (Intent) request.data);
                if (mediaProjection == null) {
                    throw new IllegalStateException("无法采集系统声音");
                }
                // The stop callback runs on the main looper and is given the request.
                mediaProjection.registerCallback(new ProjectionStopCallback(request), new Handler(Looper.getMainLooper()));
                RecorderState.start((File) request.primaryFile, (File) request.secondaryFile, (String) request.option, mediaProjection);
                ((CaptureCompletion) request.callback).complete(null);
            } catch (Exception e2) {
                // A projection that was obtained is stopped, and any error from stop is ignored.
                // The failure is then reported through the completion and the service stops
                // itself.
                if (mediaProjection != null) {
                    try {
                        mediaProjection.stop();
                    } catch (Exception unused) {
                    }
                }
                CaptureCompletion completion = (CaptureCompletion) request.callback;
                String message = e2.getMessage();
                completion.complete(message == null ? e2.toString() : message);
                stopSelf();
            }
        }
        // Acquired once per service instance. It is not reference-counted, so the single release
        // in onDestroy frees it. The timeout is 43,200,000 ms, or 12 hours.
        if (this.wakeLock == null) {
            // The getClass call throws NullPointerException if no power service is returned.
            Object systemService = getSystemService("power");
            systemService.getClass();
            PowerManager.WakeLock newWakeLock = ((PowerManager) systemService).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DorriTra::rec");
            newWakeLock.setReferenceCounted(false);
            newWakeLock.acquire(43200000L);
            this.wakeLock = newWakeLock;
        }
        // START_NOT_STICKY: the system does not recreate the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }

    @Override
    public final void onDestroy() {
        PowerManager.WakeLock wakeLock = this.wakeLock;
        if (wakeLock != null) {
            wakeLock.release();
        }
        // The field is cleared so that a later start on the same instance would acquire a fresh
        // lock.
        this.wakeLock = null;
        super.onDestroy();
    }
}
