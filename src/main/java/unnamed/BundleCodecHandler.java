/*
 * Serves several roles chosen by the kind field. apply turns Bundles into SubtitleCue objects and
 * back, and also unwraps timestamps and payloads. get builds a frame processor through reflection,
 * and onMethodCall answers named platform-channel calls for recording, model downloads and device
 * facts. The channel handler reads and writes shared static state in RecorderState, AppBridge and
 * ModelInstaller, so replies such as "state" reflect whatever "start", "pause", "resume" and
 * "stop" last set. Long jobs are handed to TaskRunner together with the channel result, and
 * "start" and "stop" may also defer their reply instead of answering inline.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.projection.MediaProjectionConfig;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.DisplayMetrics;

import com.dorritra.app.RecordingService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

/**
 * One class implements five callback interfaces; only apply branches on kind, and the other
 * interface methods behave the same for every instance.
 */
public final class BundleCodecHandler implements ListenerEvent, Transform, ValueSupplier, CallHandler, Codec {
    /**
     * Shared instances with kinds 0 and 1; both fall to the default branch of apply, which unwraps
     * a Payload.
     */
    public static final BundleCodecHandler FIRST = new BundleCodecHandler(0);
    public static final BundleCodecHandler SECOND = new BundleCodecHandler(1);
    /**
     * Set at construction and never changed; apply has branches for 6, 9, 10 and 11, and any other
     * value takes the default.
     */
    public final int kind;

    public BundleCodecHandler(int kind) {
        this.kind = kind;
    }

    /**
     * Decodes length bytes of data through BitmapDecoder and reports any failure as
     * ImageDataException. A decoder-specific failure gets a message with both sizes, e.g.
     * "(data.length = 512, input length = 400)", while a plain IOException is wrapped with only
     * its cause.
     */
    public static Bitmap decodeBitmap(byte[] data, int length) throws ImageDataException {
        try {
            return BitmapDecoder.decode(data, length);
        } catch (BitmapDecodeException e) {
            throw new ImageDataException(
                    "Could not decode image data with BitmapFactory. (data.length = " + data.length + ", input length = " + length + ")",
                    e);
        } catch (IOException e) {
            throw new ImageDataException(e);
        }
    }

    /**
     * Never returns normally; the message becomes the text of the IllegalStateException.
     */
    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    /**
     * Same as throwIllegalState but throws a plain RuntimeException.
     */
    public static void throwRuntime(String message) {
        throw new RuntimeException(message);
    }

    @Override
    public void accept(Object obj) {
        // Every listener event variant does nothing beyond the listener cast.
        StateListener listener = (StateListener) obj;
        // getClass is called only for its side effect: a null listener throws NullPointerException
        // here.
        listener.getClass();
    }

    @Override
    public Object apply(Object obj) {
        switch (this.kind) {
            case 6:
                // Kind 6 yields the simple name of the runtime class of the object the Recorder
                // returns, not of its declared type.
                return ((Recorder) obj).getRecorder().getClass().getSimpleName();
            case 9: {
                // Kind 9 rebuilds a SubtitleCue from a Bundle in the layout kind 10 writes; absent
                // keys become unset sentinels or defaults.
                Bundle bundle = (Bundle) obj;
                CharSequence text = bundle.getCharSequence(SubtitleCue.TEXT_KEY);
                if (text != null) {
                    // Spans are restored only when text is present; the text is replaced by a
                    // SpannableString copy, without the three span types restored below, so the
                    // caller's text is left as it was and each span is set once.
                    ArrayList bundles = bundle.getParcelableArrayList(SubtitleCue.SPANS_KEY);
                    if (bundles != null) {
                        SpannableString spannable = new SpannableString(text);
                        text = spannable;
                        for (Object span : spannable.getSpans(0, spannable.length(), Object.class)) {
                            if (span instanceof AnnotationSpan || span instanceof CueStyleSpan || span instanceof CueMarkerSpan) spannable.removeSpan(span);
                        }
                        for (Object elem : bundles) {
                            Bundle spanBundle = (Bundle) elem;
                            int start = spanBundle.getInt(BundleKeys.START_KEY);
                            int end = spanBundle.getInt(BundleKeys.END_KEY);
                            int flags = spanBundle.getInt(BundleKeys.FLAGS_KEY);
                            // A span entry without a type key reads -1, matches no case below and
                            // is skipped, as is any other unknown type.
                            int type = spanBundle.getInt(BundleKeys.TYPE_KEY, -1);
                            Bundle data = spanBundle.getBundle(BundleKeys.DATA_KEY);
                            switch (type) {
                                case 1:
                                    // Types 1 and 2 need the data bundle; getClass throws
                                    // NullPointerException when it is missing, before any span is
                                    // set for this entry.
                                    data.getClass();
                                    // requireNonNull makes a missing annotation text fail instead
                                    // of building a span with null text.
                                    spannable.setSpan(new AnnotationSpan(Objects.requireNonNull(data.getString(AnnotationSpan.TEXT_KEY)), data.getInt(AnnotationSpan.VALUE_KEY)), start, end, flags);
                                    break;
                                case 2:
                                    data.getClass();
                                    spannable.setSpan(new CueStyleSpan(data.getInt(CueStyleSpan.STYLE_KEY), data.getInt(CueStyleSpan.WEIGHT_KEY), data.getInt(CueStyleSpan.COLOR_KEY)), start, end, flags);
                                    break;
                                case 3:
                                    // Marker spans carry no data, so the data bundle is not read;
                                    // kind 10 stores null for it.
                                    spannable.setSpan(new CueMarkerSpan(), start, end, flags);
                                    break;
                            }
                        }
                    }
                }
                Layout.Alignment alignment = (Layout.Alignment) bundle.getSerializable(SubtitleCue.ALIGNMENT_KEY);
                Layout.Alignment secondAlignment = (Layout.Alignment) bundle.getSerializable(SubtitleCue.SECOND_ALIGNMENT_KEY);
                // A Parcelable bitmap is preferred; otherwise PNG bytes, as kind 10 writes them,
                // are decoded. With neither key present the cue has no bitmap.
                Bitmap bitmap = (Bitmap) bundle.getParcelable(SubtitleCue.BITMAP_KEY);
                if (bitmap == null) {
                    byte[] bitmapBytes = bundle.getByteArray(SubtitleCue.BITMAP_BYTES_KEY);
                    bitmap = (bitmapBytes != null) ? BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length) : null;
                }
                // -Float.MAX_VALUE, and Integer.MIN_VALUE for ints, mark a field as unset.
                float line = -Float.MAX_VALUE;
                int lineType = Integer.MIN_VALUE;
                // Line and its type are read only as a pair; if just one of the two keys is
                // present, both stay unset.
                if (bundle.containsKey(SubtitleCue.LINE_KEY) && bundle.containsKey(SubtitleCue.LINE_TYPE_KEY)) {
                    line = bundle.getFloat(SubtitleCue.LINE_KEY);
                    lineType = bundle.getInt(SubtitleCue.LINE_TYPE_KEY);
                }
                int position = bundle.containsKey(SubtitleCue.POSITION_KEY) ? bundle.getInt(SubtitleCue.POSITION_KEY) : Integer.MIN_VALUE;
                float size = bundle.containsKey(SubtitleCue.SIZE_KEY) ? bundle.getFloat(SubtitleCue.SIZE_KEY) : -Float.MAX_VALUE;
                int sizeType = bundle.containsKey(SubtitleCue.SIZE_TYPE_KEY) ? bundle.getInt(SubtitleCue.SIZE_TYPE_KEY) : Integer.MIN_VALUE;
                float pair = -Float.MAX_VALUE;
                int pairType = Integer.MIN_VALUE;
                // The same pairing rule applies to pair and pairType.
                if (bundle.containsKey(SubtitleCue.PAIR_KEY) && bundle.containsKey(SubtitleCue.PAIR_TYPE_KEY)) {
                    pair = bundle.getFloat(SubtitleCue.PAIR_KEY);
                    pairType = bundle.getInt(SubtitleCue.PAIR_TYPE_KEY);
                }
                float padding = bundle.containsKey(SubtitleCue.PADDING_KEY) ? bundle.getFloat(SubtitleCue.PADDING_KEY) : -Float.MAX_VALUE;
                float outline = bundle.containsKey(SubtitleCue.OUTLINE_KEY) ? bundle.getFloat(SubtitleCue.OUTLINE_KEY) : -Float.MAX_VALUE;
                boolean colorPresent = bundle.containsKey(SubtitleCue.COLOR_KEY);
                // Without a color key the color is black and the flag is forced false, even if
                // FLAG_KEY is set; kind 10 always writes both keys, so its output keeps the stored
                // flag.
                int color = colorPresent ? bundle.getInt(SubtitleCue.COLOR_KEY) : Color.BLACK;
                boolean flag = colorPresent && bundle.getBoolean(SubtitleCue.FLAG_KEY, false);
                int extra = bundle.containsKey(SubtitleCue.EXTRA_KEY) ? bundle.getInt(SubtitleCue.EXTRA_KEY) : Integer.MIN_VALUE;
                // Unlike the other optional floats, extraFloat defaults to 0.0f rather than the
                // unset sentinel.
                float extraFloat = bundle.containsKey(SubtitleCue.EXTRA_FLOAT_KEY) ? bundle.getFloat(SubtitleCue.EXTRA_FLOAT_KEY) : 0.0f;
                // The constructor takes pairType before pair and flag before color, an order that
                // differs from the order the fields were read above.
                return new SubtitleCue(text, alignment, secondAlignment, bitmap, line, lineType, position, size, sizeType, pairType, pair, padding, outline, flag, color, extra, extraFloat);
            }
            case 10: {
                // Kind 10 encodes a SubtitleCue into a Bundle that kind 9 can decode back into a
                // cue.
                SubtitleCue cue = (SubtitleCue) obj;
                Bitmap bitmap = cue.bitmap;
                Bundle result = new Bundle();
                CharSequence text = cue.text;
                if (text != null) {
                    result.putCharSequence(SubtitleCue.TEXT_KEY, text);
                    if (text instanceof Spanned) {
                        Spanned spanned = (Spanned) text;
                        // Each span is tagged with the type number kind 9 switches on: 1 for
                        // AnnotationSpan, 2 for CueStyleSpan, 3 for CueMarkerSpan. Spans of any
                        // other class are not stored. spanToBundle receives the spanned text, the
                        // span, its type number and its data bundle.
                        ArrayList<Bundle> spanBundles = new ArrayList<>();
                        for (AnnotationSpan span : spanned.getSpans(0, spanned.length(), AnnotationSpan.class)) {
                            Bundle spanBundle = new Bundle();
                            spanBundle.putString(AnnotationSpan.TEXT_KEY, span.text);
                            spanBundle.putInt(AnnotationSpan.VALUE_KEY, span.value);
                            spanBundles.add(BundleKeys.spanToBundle(spanned, span, 1, spanBundle));
                        }
                        for (CueStyleSpan span : spanned.getSpans(0, spanned.length(), CueStyleSpan.class)) {
                            Bundle spanBundle = new Bundle();
                            spanBundle.putInt(CueStyleSpan.STYLE_KEY, span.style);
                            spanBundle.putInt(CueStyleSpan.WEIGHT_KEY, span.weight);
                            spanBundle.putInt(CueStyleSpan.COLOR_KEY, span.color);
                            spanBundles.add(BundleKeys.spanToBundle(spanned, span, 2, spanBundle));
                        }
                        for (CueMarkerSpan span : spanned.getSpans(0, spanned.length(), CueMarkerSpan.class)) {
                            spanBundles.add(BundleKeys.spanToBundle(spanned, span, 3, null));
                        }
                        // The span list is stored only when at least one span was found, so text
                        // without these spans decodes without any span rebuilding.
                        if (!spanBundles.isEmpty()) {
                            result.putParcelableArrayList(SubtitleCue.SPANS_KEY, spanBundles);
                        }
                    }
                }
                // Every scalar field is written even when it holds an unset sentinel, so on decode
                // each containsKey check succeeds and the sentinel itself is carried back; e.g. a
                // line of -Float.MAX_VALUE stays -Float.MAX_VALUE.
                result.putSerializable(SubtitleCue.ALIGNMENT_KEY, cue.alignment);
                result.putSerializable(SubtitleCue.SECOND_ALIGNMENT_KEY, cue.secondAlignment);
                result.putFloat(SubtitleCue.LINE_KEY, cue.line);
                result.putInt(SubtitleCue.LINE_TYPE_KEY, cue.lineType);
                result.putInt(SubtitleCue.POSITION_KEY, cue.position);
                result.putFloat(SubtitleCue.SIZE_KEY, cue.size);
                result.putInt(SubtitleCue.SIZE_TYPE_KEY, cue.sizeType);
                result.putInt(SubtitleCue.PAIR_TYPE_KEY, cue.pairType);
                result.putFloat(SubtitleCue.PAIR_KEY, cue.pair);
                result.putFloat(SubtitleCue.PADDING_KEY, cue.padding);
                result.putFloat(SubtitleCue.OUTLINE_KEY, cue.outline);
                result.putBoolean(SubtitleCue.FLAG_KEY, cue.flag);
                result.putInt(SubtitleCue.COLOR_KEY, cue.color);
                result.putInt(SubtitleCue.EXTRA_KEY, cue.extra);
                result.putFloat(SubtitleCue.EXTRA_FLOAT_KEY, cue.extraFloat);
                if (bitmap != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument 0 has no effect; the boolean
                    // returned by compress is checked through RecorderState.assertTrue before the
                    // bytes are stored.
                    RecorderState.assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos));
                    result.putByteArray(SubtitleCue.BITMAP_BYTES_KEY, baos.toByteArray());
                }
                return result;
            }
            case 11: {
                // Kind 11 returns the holder's timestamp, mapping only the value
                // -9223372036854775807 to 0; any other value, such as 5000, is returned unchanged.
                TimestampHolder holder = (TimestampHolder) obj;
                long pts = holder.timestamp;
                return (pts == -9223372036854775807L) ? 0L : pts;
            }
            default:
                // Kinds other than 6, 9, 10 and 11, including those of FIRST and SECOND, wrap the
                // Payload's value through ValueWrapper.
                return ValueWrapper.wrap(((Payload) obj).value);
        }
    }

    public void noop() {
    }

    @Override
    public Object get() {
        // The builder class is loaded by name, so nothing here refers to it at compile time; its
        // no-argument constructor and build method are looked up and invoked reflectively.
        try {
            Class<?> builderClass = Class.forName("androidx.media3.effect.DefaultVideoFrameProcessor$Factory$Builder");
            Constructor<?> constructor = builderClass.getConstructor(new Class[0]);
            Object builderInstance = constructor.newInstance(new Object[0]);
            Method buildMethod = builderClass.getMethod("build", new Class[0]);
            Object buildResult = buildMethod.invoke(builderInstance, new Object[0]);
            // A null build result fails here with NullPointerException, which the catch below
            // turns into IllegalStateException, as it does for a missing class or method or a
            // failing constructor.
            buildResult.getClass();
            return (FrameProcessor) buildResult;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onMethodCall(ChannelCall call, ChannelResult result) {
        // Calls such as getAssets().list and getPackageInfo throw checked exceptions; the
        // Throwable catch at the end rethrows them unchanged through sneakyThrow.
        try {
            String method = (String) call.method;
            // A null method name makes the string switch throw NullPointerException, which is
            // rethrown the same way; names not matched below fall through to notImplemented.
            switch (method) {
                case "resume": {
                    // Resume clears paused only while recording, but the status event is sent
                    // either way, so listeners always get the current state; notification 1001 is
                    // refreshed only during a recording.
                    if (RecorderState.recording) {
                        RecorderState.paused = false;
                    }
                    AppBridge.sendEvent(RecorderState.statusEvent());
                    Context context = AppBridge.context;
                    if (RecorderState.recording) {
                        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1001, TaskRunner.buildNotification(context));
                    }
                    result.success(null);
                    return;
                }
                case "totalMemMb": {
                    ActivityManager am = (ActivityManager) AppBridge.context.getSystemService(Context.ACTIVITY_SERVICE);
                    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                    am.getMemoryInfo(memInfo);
                    // totalMem is in bytes; dividing by 1048576 truncates to whole mebibytes, e.g.
                    // 4,000,000,000 bytes yields 3814.
                    result.success((int) (memInfo.totalMem / 1048576L));
                    return;
                }
                case "network": {
                    result.success(ModelInstaller.getNetworkState(AppBridge.context));
                    return;
                }
                case "requestBatteryExemption":
                    // Any failure to launch the settings screen is answered with false rather than
                    // a channel error.
                    try {
                        Uri uri = Uri.parse("package:" + AppBridge.context.getPackageName());
                        Intent intent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppBridge.context.startActivity(intent);
                        result.success(true);
                    } catch (Exception e) {
                        result.success(false);
                    }
                    return;
                case "installModels":
                    // InstallTask receives both call and result, so the reply comes from the task,
                    // not from this method; its first argument (0 to 3 across the cases) selects
                    // recover, model install, encode or PCM decode.
                    TaskRunner.submit("install-models", new InstallTask(1, call, result));
                    return;
                case "captureSupported":
                    // True from API level 29, the same threshold "start" uses before asking for
                    // capture consent.
                    result.success(Build.VERSION.SDK_INT >= 29);
                    return;
                case "openUrl":
                    try {
                        Object url = call.argument("url");
                        // A missing url argument throws NullPointerException here, which the catch
                        // turns into false, just as for a link no activity can open.
                        url.getClass();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppBridge.context.startActivity(intent);
                        result.success(true);
                    } catch (Exception e) {
                        result.success(false);
                    }
                    return;
                case "batteryOptimized": {
                    PowerManager pm = (PowerManager) AppBridge.context.getSystemService(Context.POWER_SERVICE);
                    // Reports true while the app is still subject to battery optimization, the
                    // inverse of the platform query.
                    result.success(!pm.isIgnoringBatteryOptimizations(AppBridge.context.getPackageName()));
                    return;
                }
                case "decodePcm":
                    TaskRunner.submit("decode-pcm", new InstallTask(3, call, result));
                    return;
                case "modelStatus": {
                    // modelStatus checks the shared model list against files directly in the
                    // models directory; packStatus does the same for a pack subdirectory.
                    List files = ModelInstaller.models;
                    File modelsDir = new File(AppBridge.context.getFilesDir(), "models");
                    String[] listFiles = AppBridge.context.getAssets().list("models");
                    // Bundled when the assets hold any entry that is not hidden.
                    boolean bundled = false;
                    if (listFiles != null) {
                        for (String subItem : listFiles) {
                            if (!subItem.startsWith(".")) {
                                bundled = true;
                                break;
                            }
                        }
                    }
                    // installed is true only if every listed file matches; an empty list gives
                    // installed true with total and have both 0.
                    boolean installed = true;
                    for (Object item : files) {
                        ModelFile mf = (ModelFile) item;
                        // File.length is 0 for a missing file, so an absent model is judged by
                        // matchesLength on 0.
                        if (!mf.matchesLength(new File(modelsDir, mf.name).length())) {
                            installed = false;
                            break;
                        }
                    }
                    Iterator it = files.iterator();
                    long total = 0;
                    while (it.hasNext()) {
                        total += ((ModelFile) it.next()).size;
                    }
                    Iterator it2 = files.iterator();
                    long have = 0;
                    while (it2.hasNext()) {
                        ModelFile mf = (ModelFile) it2.next();
                        long size2 = mf.size;
                        if (!mf.matchesLength(new File(modelsDir, mf.name).length())) {
                            // Count partially downloaded bytes, capped at the expected size.
                            long length2 = new File(modelsDir, mf.name + ".part").length();
                            // E.g. size 100 with a 40-byte .part counts 40, a 150-byte .part
                            // counts 100, and a missing .part counts 0.
                            if (length2 <= size2) {
                                size2 = length2;
                            }
                        }
                        have += size2;
                    }
                    // bundled depends only on packaged assets and is independent of installed, so
                    // both may be true together.
                    Map outMap = MapUtil.mapOf(
                            new Entry("bundled", Boolean.valueOf(bundled)),
                            new Entry("installed", Boolean.valueOf(installed)),
                            new Entry("total", Long.valueOf(total)),
                            new Entry("have", Long.valueOf(have))
                    );
                    result.success(outMap);
                    return;
                }
                case "state": {
                    // positionMs is positionSamples * 1000 / sampleRate in integer arithmetic,
                    // e.g. 48,000 samples at 16,000 Hz gives 3000 ms; sampleRate must be nonzero
                    // here.
                    File dir = RecorderState.dir;
                    Map stateMap = MapUtil.mapOf(
                            new Entry("recording", Boolean.valueOf(RecorderState.recording)),
                            new Entry("paused", Boolean.valueOf(RecorderState.paused)),
                            new Entry("dir", (dir != null) ? dir.getAbsolutePath() : null),
                            new Entry("positionMs", Long.valueOf((RecorderState.positionSamples * 1000L) / RecorderState.sampleRate))
                    );
                    result.success(stateMap);
                    return;
                }
                case "deviceInfo": {
                    PackageInfo info = AppBridge.context.getPackageManager().getPackageInfo(AppBridge.context.getPackageName(), 0);
                    // getLongVersionCode exists from API 28; older devices fall back to the int
                    // versionCode widened to long.
                    long versionCode = Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
                    DisplayMetrics displayMetrics = AppBridge.context.getResources().getDisplayMetrics();
                    // Only the first locale of the configuration's list is reported.
                    Locale locale = AppBridge.context.getResources().getConfiguration().getLocales().get(0);
                    String rawAndroidId = Settings.Secure.getString(AppBridge.context.getContentResolver(), "android_id");
                    // A null Android ID and a null versionName are sent as empty strings, so the
                    // map holds no null for either.
                    if (rawAndroidId == null) rawAndroidId = "";

                    Map deviceInfoMap = MapUtil.mapOf(
                            new Entry("device_id", rawAndroidId),
                            new Entry("os_version", Build.VERSION.RELEASE),
                            new Entry("os_build", Build.DISPLAY),
                            new Entry("model", Build.MODEL),
                            new Entry("manufacturer", Build.MANUFACTURER),
                            new Entry("brand", Build.BRAND),
                            new Entry("app_version", info.versionName != null ? info.versionName : ""),
                            new Entry("version_code", Long.valueOf(versionCode)),
                            new Entry("app_package", AppBridge.context.getPackageName()),
                            new Entry("locale", locale.toLanguageTag()),
                            new Entry("timezone", TimeZone.getDefault().getID()),
                            new Entry("screen_width", Integer.valueOf(displayMetrics.widthPixels)),
                            new Entry("screen_height", Integer.valueOf(displayMetrics.heightPixels)),
                            new Entry("screen_scale", Double.valueOf(displayMetrics.density))
                    );
                    result.success(deviceInfoMap);
                    return;
                }
                case "encodeM4a":
                    TaskRunner.submit("encode", new InstallTask(2, call, result));
                    return;
                case "deletePack": {
                    Object argPack = call.argument("pack");
                    argPack.getClass();
                    String pack = (String) argPack;
                    // The pack is added to ModelInstaller.cancelled before its files are deleted,
                    // and it remains in that set afterwards.
                    ModelInstaller.cancelled.add(pack);
                    File packDir = new File(new File(AppBridge.context.getFilesDir(), "models"), pack);
                    FileTreeIterator tree = new FileTreeIterator(new FileTree(packDir));
                    // Each entry the tree yields is deleted; the return value of delete is not
                    // checked, and the reply is null in every case.
                    while (tree.hasNext()) {
                        ((File) tree.next()).delete();
                    }
                    result.success(null);
                    return;
                }
                case "cancelPack": {
                    Object argPack2 = call.argument("pack");
                    argPack2.getClass();
                    String pack2 = (String) argPack2;
                    // Cancelling only marks the pack; no files are touched and the reply is
                    // immediate.
                    ModelInstaller.cancelled.add(pack2);
                    result.success(null);
                    return;
                }
                case "start": {
                    Object argDir = call.argument("dir");
                    argDir.getClass();
                    File recordingDir = new File((String) argDir);
                    String mode = (String) call.argument("mode");
                    // mode defaults to "mic" when absent, while dir is required: a missing one
                    // throws NullPointerException above.
                    if (mode == null) mode = "mic";
                    File externalFilesDir = AppBridge.context.getExternalFilesDir(null);
                    // feedFile is null when the external files directory is unavailable.
                    File feedFile = (externalFilesDir != null) ? new File(externalFilesDir, "feed.wav") : null;

                    // Consent is needed only for a non-mic mode on API 29 or later with no
                    // feed.wav present; every other case starts recording directly below.
                    if (!mode.equals("mic") && Build.VERSION.SDK_INT >= 29 && (feedFile == null || !feedFile.exists())) {
                        // Capturing other audio needs screen-capture consent from a foreground activity.
                        Activity activity = null;
                        Reference activityRef = AppBridge.activityRef;
                        if (activityRef != null) activity = (Activity) activityRef.get();
                        // Only one capture request may be pending; a second start, or one without
                        // a live activity, gets an error with code "start".
                        if (activity == null || AppBridge.pendingCapture != null) {
                            result.error("start", "请在前台开始录音", null);
                            return;
                        }
                        MediaProjectionManager projMgr = activity.getSystemService(MediaProjectionManager.class);
                        Intent projIntent;
                        if (Build.VERSION.SDK_INT >= 34) {
                            // From API 34 the intent is built with a config for the default
                            // display.
                            projIntent = projMgr.createScreenCaptureIntent(MediaProjectionConfig.createConfigForDefaultDisplay());
                        } else {
                            projIntent = projMgr.createScreenCaptureIntent();
                        }
                        projIntent.getClass();
                        PendingCapture pending = new PendingCapture();
                        pending.primaryFile = recordingDir;
                        pending.secondaryFile = feedFile;
                        pending.option = mode;
                        pending.result = result;
                        // The result is stored in the pending capture instead of being answered
                        // here, so the reply is left to the handling of request code 7301.
                        AppBridge.pendingCapture = pending;
                        try {
                            activity.startActivityForResult(projIntent, 7301);
                        } catch (Exception e) {
                            // Clearing the pending capture on failure keeps a later start from
                            // being refused by the check above.
                            AppBridge.pendingCapture = null;
                            result.error("start", e.getMessage(), null);
                        }
                        return;
                    }
                    try {
                        // This path always passes "mic" as the mode, whatever mode was requested,
                        // so it also serves non-mic requests below API 29 or when feed.wav exists.
                        int sampleRate = RecorderState.start(recordingDir, feedFile, "mic", null);
                        Intent serviceIntent = new Intent(AppBridge.context, RecordingService.class);
                        // The service is started only after RecorderState.start returns, so a
                        // failed start replies with an error and launches no service.
                        AppBridge.context.startForegroundService(serviceIntent);
                        result.success(Collections.singletonMap("sampleRate", sampleRate));
                    } catch (Exception e) {
                        result.error("start", e.getMessage(), null);
                    }
                    return;
                }
                case "stop": {
                    // Stop while idle answers at once with a null path and 0 duration. While
                    // recording, the callback is stored before recording is cleared, so it is
                    // already in place when the flag reads false, and the reply is deferred to it.
                    ResultCallback cb = new ResultCallback(1, result);
                    if (!RecorderState.recording) {
                        cb.accept(MapUtil.mapOf(new Entry("path", null), new Entry("durationMs", 0L)));
                    } else {
                        RecorderState.stopCallback = cb;
                        RecorderState.recording = false;
                    }
                    return;
                }
                case "pause": {
                    // Pause mirrors resume: paused changes only while recording, the event is
                    // always sent, and the notification is refreshed only during a recording.
                    if (RecorderState.recording) {
                        RecorderState.paused = true;
                    }
                    AppBridge.sendEvent(RecorderState.statusEvent());
                    Context context = AppBridge.context;
                    if (RecorderState.recording) {
                        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1001, TaskRunner.buildNotification(context));
                    }
                    result.success(null);
                    return;
                }
                case "installPack": {
                    Object packObj = call.argument("pack");
                    packObj.getClass();
                    String packName = (String) packObj;
                    // The task name includes the pack, e.g. pack "base" submits "install-base";
                    // InstallPackTask answers through the result.
                    TaskRunner.submit("install-".concat(packName), new InstallPackTask(packName, call, result));
                    return;
                }
                case "recover":
                    TaskRunner.submit("recover", new InstallTask(0, call, result));
                    return;
                case "packStatus": {
                    Object argPack3 = call.argument("pack");
                    argPack3.getClass();
                    String pack3 = (String) argPack3;
                    List packFiles = (List) ModelInstaller.modelSets.get(pack3);
                    Map packStatusMap;
                    // An unknown pack answers installed false with zero totals and no dir entry; a
                    // known pack also reports its directory's absolute path.
                    if (packFiles == null) {
                        packStatusMap = MapUtil.mapOf(new Entry("installed", Boolean.FALSE), new Entry("total", 0L), new Entry("have", 0L));
                    } else {
                        File modelsDir2 = new File(AppBridge.context.getFilesDir(), "models");
                        File packDir = new File(modelsDir2, pack3);
                        // The same checks as in modelStatus, but against files inside the pack
                        // directory; an empty file list counts as complete.
                        boolean complete = true;
                        for (Object item : packFiles) {
                            ModelFile mf2 = (ModelFile) item;
                            if (!mf2.matchesLength(new File(packDir, mf2.name).length())) {
                                complete = false;
                                break;
                            }
                        }
                        Iterator totalIter = packFiles.iterator();
                        long packTotal = 0;
                        while (totalIter.hasNext()) {
                            packTotal += ((ModelFile) totalIter.next()).size;
                        }
                        Iterator haveIter = packFiles.iterator();
                        long packHave = 0;
                        while (haveIter.hasNext()) {
                            ModelFile mf3 = (ModelFile) haveIter.next();
                            long countDone = mf3.size;
                            // Unfinished files contribute their .part length, capped at the
                            // expected size, just as in modelStatus.
                            if (!mf3.matchesLength(new File(packDir, mf3.name).length())) {
                                // Count partially downloaded bytes, capped at the expected size.
                                long partLen = new File(packDir, mf3.name + ".part").length();
                                if (partLen <= countDone) {
                                    countDone = partLen;
                                }
                            }
                            packHave += countDone;
                        }
                        packStatusMap = MapUtil.mapOf(
                                new Entry("installed", Boolean.valueOf(complete)),
                                new Entry("total", Long.valueOf(packTotal)),
                                new Entry("have", Long.valueOf(packHave)),
                                new Entry("dir", packDir.getAbsolutePath())
                        );
                    }
                    result.success(packStatusMap);
                    return;
                }
                default:
                    break;
            }
            result.notImplemented();
        } catch (Throwable thrown) {
            // sneakyThrow's return type lets this be a throw statement, so the compiler sees the
            // method end here; the original Throwable propagates, not a wrapper.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, and after erasure the cast is not
        // checked, so any Throwable, checked or not, is thrown as it is.
        throw (T) thrown;
    }
}
