/*
 * Installs speech-model files into app storage, either by copying bundled assets or by downloading
 * them from a list of mirrors with resume, retry and hash checking. `install` is the core loop. It
 * skips files whose length already matches, checks free space and holds a partial wake lock. For
 * each remaining file it tries the mirrors in region order, calling `waitForNetwork` and then
 * `downloadFile`, and classifies failures as abort, next mirror or retry with backoff. It verifies
 * the finished `.part` file with `sha256` and renames it into place. Two shared concurrent key
 * sets coordinate callers: `active` rejects a second run under the same key, and `cancelled` is
 * polled throughout so a run stops within about 250 ms of its key being flagged.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.PowerManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ModelInstaller {
    /**
     * Base manifest of `ModelFile` entries, built in the static block; `installAssets` downloads
     * it under key "base" when the APK bundles no model assets.
     */
    public static final List models;
    /**
     * Named extra manifests keyed by set name; `installModel` looks a name up here and installs
     * the set into its own subdirectory.
     */
    public static final Map modelSets;
    /**
     * Keys whose installs should stop; `checkCancelled` reads this between sleeps and while
     * reading data, and `install` clears its own key at the start so an earlier flag does not
     * abort a new run.
     */
    public static final ConcurrentHashMap.KeySetView cancelled;
    /**
     * Keys with an install in progress; `install` adds its key first and removes it in its finally
     * block, so two runs with one key cannot write the same `.part` files at once.
     */
    public static final ConcurrentHashMap.KeySetView active;

    /**
     * Blocks until a connection is up, polling every 2 s in 250 ms slices so cancellation is
     * noticed quickly. It fails with "metered" when only a metered link is available and metered
     * use is off, and with "offline" after about ten minutes of waiting.
     */
    public static void waitForNetwork(Context context, String key, boolean allowMetered, NetworkWaitReporter reporter) throws InterruptedException, InstallException {

        long waited = 0;
        while (true) {
            checkCancelled(key);
            Map state = getNetworkState(context);
            if (BitmapDecoder.areEqual(state.get("connected"), true)) {
                if (!allowMetered && BitmapDecoder.areEqual(state.get("metered"), true)) {
                    throw new InstallException("metered", "metered");
                }
                return;
            }
            // The reporter is told only once, on the first failed poll, because `waited` is still
            // 0 only then.
            if (waited == 0) reporter.onWaiting();
            // `waited` grows by 2000 per loop, so this trips on the 301st disconnected poll, after
            // 300 sleeps of 2 s each, which is 600000 ms.
            if (waited >= 600000) throw new InstallException("offline", "offline");
            for (long slept = 2000; slept > 0; slept -= 250) {
                checkCancelled(key);
                Thread.sleep(Math.min(slept, 250));
            }
            waited += 2000;
        }
    }

    public static void checkCancelled(String key) throws InstallException {
        if (cancelled.contains(key)) throw new InstallException("cancelled", "cancelled");
    }

    /**
     * Downloads every file in `files` into `dir`, reporting overall progress in bytes across all
     * files. Files already present with an accepted length count as done from the start. It throws
     * `InstallException` with reasons such as busy, cancelled, metered, offline, space or failed.
     */
    public static void install(Context ctx, File dir, List files, String key, String region, boolean allowMetered, ProgressCallback progress) {
        try {
            // Thrown before the inner try, so the finally below does not remove a key that belongs
            // to another running install.
            if (!active.add(key)) throw new InstallException("busy", "busy");
            cancelled.remove(key);
            PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DorriTra::models");
            // Not reference counted, so the single `release` in the finally frees the lock however
            // many times it was acquired.
            wakeLock.setReferenceCounted(false);
            try {
                List<ModelFile> todo = new ArrayList<>();
                for (ModelFile m : (List<ModelFile>) files) {
                    // A file whose final length `matchesLength` accepts is taken as installed; its
                    // hash is not rechecked here.
                    if (!m.matchesLength(new File(dir, m.name).length()))
                        todo.add(m);
                }
                long total = 0;
                for (ModelFile m : (List<ModelFile>) files) total += m.size;
                // The offset starts at the total size of the files already done, and each finished
                // download adds its size, so progress fractions cover the whole manifest.
                ProgressTracker doneOffset = new ProgressTracker();
                List doneList = new ArrayList();
                for (ModelFile m : (List<ModelFile>) files) {
                    if (!todo.contains(m))
                        doneList.add(m);
                }
                long doneSize = 0;
                Iterator it = doneList.iterator();
                while (it.hasNext()) {
                    ModelFile f = (ModelFile) it.next();
                    doneSize += f.size;
                }
                doneOffset.value = doneSize;
                // bytes still missing, counting partial downloads already on disk
                long downloadBytes = 0;
                Iterator it2 = todo.iterator();
                while (it2.hasNext()) {
                    ModelFile f2 = (ModelFile) it2.next();
                    long partLength = new File(dir, f2.name + ".part").length();
                    if (f2.size < 0) {
                        throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + f2.size
                                + " is less than minimum 0.");
                    }
                    // Clamps the partial length to the range 0..size. For example, a 1000-byte
                    // file with a 300-byte `.part` needs 700 more bytes, and a `.part` longer than
                    // the file needs 0.
                    downloadBytes += f2.size - Math.max(0L, Math.min(f2.size, partLength));
                }
                if (!todo.isEmpty()) {
                    long free = dir.getUsableSpace();
                    // Keeps 64 MiB of headroom beyond the bytes still to fetch.
                    long need = downloadBytes + 67108864;
                    if (free < need) {
                        // Reports the shortfall in whole MiB, rounded up by adding one. For
                        // example, a 3.5 MiB shortfall gives 3 + 1 = 4.
                        long shortMb = (need - dir.getUsableSpace()) / 1048576 + 1;
                        throw new InstallException("space", String.valueOf(shortMb));
                    }
                }
                // Times out after 3 hours so a stuck install cannot hold the CPU awake
                // indefinitely.
                wakeLock.acquire(10800000L);
                ProgressTracker throttle = new ProgressTracker();
                // -1 matches no real bucket, so the first unforced progress report always goes
                // through.
                throttle.value = -1L;
                for (ModelFile f : todo) {
                    boolean downloaded = false;
                    File part = new File(dir, f.name + ".part");
                    File pp = part.getParentFile();
                    // Needed for names with a directory part such as "tokenizer/vocab.json", whose
                    // `.part` file and final file live in a subdirectory.
                    if (pp != null) pp.mkdirs();
                    // A `.part` longer than the expected size cannot be resumed, so it is
                    // discarded and the download restarts from zero.
                    if (part.length() > f.size) part.delete();
                    List ordered;
                    // The "cn" region tries the cn mirror list first; any other region tries the
                    // global list first. Both lists are always tried before giving up.
                    if (region.equals("cn")) ordered = ListUtil.plus(f.cnUrls, f.globalUrls);
                    else ordered = ListUtil.plus(f.globalUrls, f.cnUrls);
                    Throwable lastErr = null;
                    for (String url : (List<String>) ordered) {
                        int attempt = 0;
                        while (true) {
                            // Runs before every attempt, including retries, so a dropped
                            // connection waits here instead of using up the retry budget.
                            waitForNetwork(ctx, key, allowMetered, new NetworkWaitReporter(doneOffset, part, throttle, progress, total));
                            try {
                                Log.i("ModelInstaller", f.name + " <- " + url + (part.length() > 0 ? " (from " + part.length() + ")" : ""));
                                TransferTracker dl = new TransferTracker(doneOffset, f, throttle, progress, total);
                                downloadFile(ctx, url, part, f, key, allowMetered, dl);
                            } catch (InstallException e) {
                                // Cancellation, metered-network and offline errors end the whole
                                // install rather than moving to another mirror.
                                throw e;
                            } catch (DownloadException e) {
                                // not worth retrying on this mirror
                                lastErr = e;
                                Log.w("ModelInstaller", f.name + ": " + e.getMessage() + ", next mirror");
                                break;
                            } catch (Exception e) {
                                attempt++;
                                Log.w("ModelInstaller", f.name + ": " + e.getMessage() + " (attempt " + attempt + ")");
                                lastErr = e;
                                // Up to three retries on the same mirror, with waits of 1.5 s, 4 s
                                // and 10 s picked by `attempt - 1`; a fourth failure moves on to
                                // the next mirror. Each retry resumes from whatever the `.part`
                                // file holds.
                                if (attempt <= 3) {
                                    reportProgress(throttle, progress, total, doneOffset.value + part.length(), "retrying", true);
                                    long[] backoff = {1500, 4000, 10000};
                                    for (long slept = backoff[attempt - 1]; slept > 0; slept -= 250) {
                                        checkCancelled(key);
                                        Thread.sleep(Math.min(slept, 250));
                                    }
                                    continue;
                                }
                                break;
                            }
                            checkCancelled(key);
                            reportProgress(throttle, progress, total, doneOffset.value + part.length(), "verifying", true);
                            long size = part.length();
                            String sha256 = sha256(part);
                            boolean ok = true;
                            // The download is accepted if it matches the primary size and hash, or
                            // any (length, hash) pair in the file's `extra` list. This lets one
                            // mirror serve a different build of the file.
                            if (size != f.size || !sha256.equals(f.sha256)) {
                                ok = false;
                                List extra = f.extra;
                                if (!extra.isEmpty()) {
                                    for (Entry pinnedVar : (List<Entry>) extra) {
                                        if (((Number) pinnedVar.first).longValue() == size
                                                && BitmapDecoder.areEqual(pinnedVar.second, sha256)) {
                                            ok = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (ok) {
                                File dest = new File(dir, f.name);
                                // Removes any old final file first so the rename can put the
                                // verified file in its place.
                                dest.delete();
                                if (!part.renameTo(dest)) {
                                    throw new InstallException("failed", "rename " + f.name);
                                }
                                downloaded = true;
                                break;
                            }
                            Log.w("ModelInstaller", f.name + ": hash mismatch from " + url);
                            // A mismatched file is deleted so the next mirror starts from zero
                            // instead of resuming corrupt data.
                            part.delete();
                            lastErr = new IllegalStateException(f.name + " 校验失败");
                            break;
                        }
                        if (downloaded) break;
                    }
                    // Reached only after every mirror failed. The message comes from the last
                    // error, falling back to the file name when there was no error or it had no
                    // message.
                    if (!downloaded) {
                        String msg4;
                        if (lastErr != null) {
                            msg4 = lastErr.getMessage();
                            if (msg4 == null) {
                                msg4 = f.name;
                            }
                        } else {
                            msg4 = f.name;
                        }
                        throw new InstallException("failed", msg4);
                    }

                    doneOffset.value += f.size;
                    reportProgress(throttle, progress, total, doneOffset.value, "download", true);
                }
                progress.onProgress(1.0, total, total, "download");
            } finally {
                // Runs on success, failure and cancellation alike, so the wake lock is freed and
                // the key becomes available for a new install.
                if (wakeLock.isHeld()) wakeLock.release();
                active.remove(key);
            }
        } catch (Throwable t) {
            // Passes checked exceptions such as `InstallException` and `InterruptedException` out
            // unchanged, even though this method declares none.
            throw sneakyThrow(t);
        }
    }

    /**
     * Throttles progress to one callback per 512 KiB bucket unless `force` is set. For example,
     * done values of 1,000,000 and 1,100,000 both fall in bucket 1, so the second is dropped.
     * Forced calls always report and reset the bucket.
     */
    public static final void reportProgress(ProgressTracker tracker, ProgressCallback progress, long total, long done, String stage, boolean force) {
        long bucket = done / 524288;

        if (!force) {
            if (bucket == tracker.value) return;
        }
        tracker.value = bucket;
        progress.onProgress((double) done / total, done, total, stage);
    }

    /**
     * Fetches `url` into `part`, resuming from the current `part` length with a Range request and
     * following up to 8 redirects by hand. `IOException` means a transient failure that the caller
     * retries. `DownloadException` means this mirror is unusable. `InstallException` aborts the
     * install.
     */
    public static void downloadFile(Context ctx, String url, File part, ModelFile f, String key, boolean allowMetered, TransferTracker dl) throws Exception {
        URL u = new URL(url);
        for (int redirects = 0; redirects < 8; redirects++) {
            long skip;
            if (part.exists()) skip = part.length();
            else skip = 0;
            // Skips the request entirely when the existing `.part` already has an accepted length;
            // verification then happens in `install`.
            if (f.matchesLength(skip)) return;
            HttpURLConnection hurlconnection = (HttpURLConnection) u.openConnection();
            try {
                hurlconnection.setConnectTimeout(15000);
                hurlconnection.setReadTimeout(20000);
                // Redirects are followed manually so the Range header is sent again to each new
                // location and relative Location values are resolved against the current URL.
                hurlconnection.setInstanceFollowRedirects(false);
                hurlconnection.setRequestProperty("User-Agent", "DorriTra/1.0");
                // Identity encoding keeps the body uncompressed, so byte counts and Content-Length
                // match the file's length on disk.
                hurlconnection.setRequestProperty("Accept-Encoding", "identity");
                if (skip > 0) {
                    hurlconnection.setRequestProperty("Range", "bytes=" + skip + "-");
                }
                int code = hurlconnection.getResponseCode();
                if (code >= 300 && code < 400) {
                    String location = hurlconnection.getHeaderField("Location");
                    if (location == null) {
                        throw new DownloadException("HTTP " + code + " without Location");
                    }
                    u = new URL(u, location);
                    continue;
                }
                // 416 means the requested range is unusable, so the partial file is dropped and
                // the retry starts from zero.
                if (code == 416) {
                    part.delete();
                    throw new IOException("HTTP 416");
                }
                // Timeouts, rate limits and server errors are raised as `IOException`, so
                // `install` retries them with backoff.
                if (code == 408 || code == 429 || code >= 500) {
                    throw new IOException("HTTP " + code);
                }
                // Any other non-success status, such as 404, makes the mirror be abandoned without
                // retries.
                if (code != 200 && code != 206) {
                    throw new DownloadException("HTTP " + code);
                }
                boolean resumed = (code == 206);
                if (resumed) {
                    Pattern pattern = Pattern.compile("bytes (\\d+)-");
                    String cr = hurlconnection.getHeaderField("Content-Range");
                    String str1 = cr != null ? cr : "";
                    Matcher matcher = pattern.matcher(str1);
                    // `start` stays null when Content-Range is missing or lacks a "bytes N-"
                    // prefix.
                    MethodCall matchResult = matcher.find(0) ? new MethodCall(matcher, str1) : null;
                    Long start = null;
                    if (matchResult != null) {
                        if (matchResult.groupValues == null) {
                            matchResult.groupValues = new MatchGroups(matchResult);
                        }
                        MatchGroups group = (MatchGroups) matchResult.groupValues;
                        start = Numbers.parseLong((String) group.get(1));
                    }
                    // A server that resumes from a different offset than requested would corrupt
                    // the file, so the part is deleted and the attempt is retried from zero.
                    if (start == null || start.longValue() != skip) {
                        part.delete();
                        throw new IOException("Content-Range " + start + ", expected " + skip);
                    }
                }

                // -1 when the server sends no length
                long size = hurlconnection.getContentLengthLong();
                // Rejects the mirror early when the total it will deliver is not an accepted
                // length. For example, a 206 from offset 300 with Content-Length 700 gives a total
                // of 1000.
                if (size >= 0 && !f.matchesLength((resumed ? skip : 0) + size)) {
                    throw new DownloadException("serves " + ((resumed ? skip : 0) + size) + " bytes");
                }

                InputStream in = hurlconnection.getInputStream();
                try {
                    // Appends only for a 206 reply; a 200 reply sends the whole file, so the part
                    // is overwritten from byte zero.
                    FileOutputStream out = new FileOutputStream(part, resumed);
                    try {
                        long onWire;
                        if (resumed) {
                            onWire = skip;
                        } else {
                            onWire = 0;
                        }
                        // `onWire` counts bytes of the whole file, including the resumed prefix,
                        // so `dl.onBytes` and the limits below see absolute file positions.
                        long lastNetCheck = onWire;
                        byte[] buf = new byte[65536];
                        while (true) {
                            int n = in.read(buf);
                            if (n < 0) {
                                break;
                            }
                            checkCancelled(key);
                            out.write(buf, 0, n);
                            onWire += n;
                            // Stops the read as soon as the stream runs past the expected size
                            // plus one byte.
                            if (onWire > 1 + f.size) {
                                throw new DownloadException("more than " + f.size + " bytes");
                            }
                            if (!allowMetered) {
                                // Re-checks the network about every 4 MiB written, so a switch to
                                // a metered network mid-download stops the install when metered
                                // use is off.
                                if (onWire - lastNetCheck > 4194304) {
                                    if (BitmapDecoder.areEqual(getNetworkState(ctx).get("metered"), true)) {
                                        throw new InstallException("metered", "metered");
                                    }
                                    lastNetCheck = onWire;
                                }
                            }

                            dl.onBytes(onWire);
                        }
                        // A short body leaves the bytes written so far in `.part`, and the
                        // `IOException` lets the retry resume from there.
                        if (size >= 0 && onWire != size + (resumed ? skip : 0)) {
                            throw new IOException("connection closed early");
                        }
                    } catch (Throwable th) {
                        Closeables.closeQuietly(out, th);
                        throw th;
                    }
                    out.close();
                } catch (Throwable th) {
                    Closeables.closeQuietly(in, th);
                    throw th;
                }
                in.close();
                return;
            } finally {
                hurlconnection.disconnect();
            }
        }
        throw new DownloadException("too many redirects");
    }

    /**
     * Places the models under files/models and returns that path. Bundled assets under "models"
     * are copied when present; otherwise the base manifest is downloaded. Returns null if a copied
     * file cannot be renamed into place.
     */
    public static String installAssets(Context ctx, String region, boolean allowMetered, AssetProgressCallback progress) {
        try {
            File dir = new File(ctx.getFilesDir(), "models");
            dir.mkdirs();
            String[] arr = ctx.getAssets().list("models");
            Collection assets;
            if (arr != null) {
                List filtered = new ArrayList();
                for (String it : arr) {
                    // Names starting with a dot are ignored.
                    if (!it.startsWith(".")) {
                        filtered.add(it);
                    }
                }
                assets = filtered;
            } else {
                assets = EmptyList.INSTANCE;
            }
            if (!assets.isEmpty()) {
                AssetManager mgr = ctx.getAssets();
                int capacity = MapUtil.mapCapacity(assets.size());
                LinkedHashMap expect = new LinkedHashMap(capacity < 16 ? 16 : capacity);
                for (Object element : assets) {
                    String str = (String) element;
                    // Lengths come from `openFd`, which Android allows only for assets stored
                    // uncompressed in the APK.
                    AssetFileDescriptor d = mgr.openFd("models/" + str);
                    long length;
                    try {
                        length = d.getLength();
                    } catch (Throwable th) {
                        Closeables.closeQuietly(d, th);
                        throw th;
                    }
                    d.close();
                    expect.put(element, Long.valueOf(length));
                }
                List<String> todo = new ArrayList<>();
                for (String it2 : (Collection<String>) assets) {
                    long have = new File(dir, it2).length();
                    Long want = (Long) expect.get(it2);
                    // An asset is copied again when the on-disk length differs or is unknown;
                    // content is not hashed here.
                    if (want == null || have != want.longValue()) {
                        todo.add(it2);
                    }
                }
                long total = 0;
                Iterator it3 = todo.iterator();
                while (it3.hasNext()) {
                    total += ((Number) expect.get(it3.next())).longValue();
                }
                if (total < 1) {
                    // Clamped to 1 so the percentage and fraction divisions below never divide by
                    // zero when nothing needs copying.
                    total = 1;
                }
                byte[] buf = new byte[1048576];
                long done = 0;
                int last = -1;
                for (String name : todo) {
                    File part = new File(dir, name + ".part");
                    InputStream in = mgr.open("models/" + name);
                    try {
                        FileOutputStream out = new FileOutputStream(part);
                        try {
                            while (true) {
                                int n = in.read(buf);
                                if (n < 0) {
                                    break;
                                }
                                out.write(buf, 0, n);
                                done += n;

                                // Reports only when the whole percent changes. For example,
                                // 5,000,000 of 200,000,000 bytes gives 2, and later chunks still
                                // at 2 are not reported.
                                int pct = (int) (done * 100 / total);
                                if (pct != last) {
                                    progress.onProgress((double) done / (double) total, done, total, "copy");
                                    last = pct;
                                }
                            }
                        } catch (Throwable th2) {
                            Closeables.closeQuietly(out, th2);
                            throw th2;
                        }
                        out.close();
                    } catch (Throwable th) {
                        Closeables.closeQuietly(in, th);
                        throw th;
                    }
                    in.close();
                    // Copying into `.part` first means an interrupted copy never leaves a
                    // truncated file under the final name, which the length check above would
                    // otherwise catch only by size.
                    if (!part.renameTo(new File(dir, name))) {
                        Logger.log(StringUtils.concat("rename ", name));
                        return null;
                    }
                }
                progress.onProgress(1.0, total, total, "copy");
            } else {
                // The key "base" is shared by every caller, so a concurrent second call fails as
                // busy.
                install(ctx, dir, models, "base", region, allowMetered, progress);
            }
            return dir.getAbsolutePath();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }


    /**
     * Installs a named set from `modelSets` into files/models/<name> and returns that directory,
     * or null for an unknown name. The set name doubles as the busy and cancel key.
     */
    public static String installModel(Context ctx, String name, String region, boolean allowMetered, ModelProgressCallback progress) {
        List manifest = (List) modelSets.get(name);
        if (manifest == null) {
            Diagnostics.unknownModel(name);
            return null;
        }
        File dir = new File(new File(ctx.getFilesDir(), "models"), name);
        dir.mkdirs();
        install(ctx, dir, manifest, name, region, allowMetered, progress);
        return dir.getAbsolutePath();
    }

    /**
     * Returns a map with "connected", "metered" and "type" ("wifi", "cellular", "ethernet",
     * "other" or "none"). A network without the INTERNET capability counts as disconnected, and in
     * that case metered is reported as false.
     */
    public static Map getNetworkState(Context ctx) {
        ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = network != null ? cm.getNetworkCapabilities(network) : null;
        if (caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            String type;

            boolean metered;

            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                type = "wifi";
            } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                type = "cellular";
            } else {
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    type = "ethernet";
                } else {
                    type = "other";
                }
            }

            // A cellular network always counts as metered, even when it claims NOT_METERED.
            if (!caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)) {
                metered = false;
            } else {

                metered = true;
            }
            return MapUtil.mapOf(new Entry("connected", Boolean.TRUE), new Entry("metered", metered), new Entry("type", type));
        }
        return MapUtil.mapOf(new Entry("connected", Boolean.FALSE), new Entry("metered", Boolean.FALSE), new Entry("type", "none"));
    }


    /**
     * Streams the file in 1 MiB chunks so large models are hashed without being loaded into
     * memory. The digest is joined through `ByteToHex` with no separator, and `install` compares
     * that string against the manifest hash.
     */
    public static String sha256(File f) throws IOException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        FileInputStream fileInputStream = new FileInputStream(f);
        try {
            byte[] buf = new byte[1048576];
            while (true) {
                int n = fileInputStream.read(buf);
                if (n < 0) {
                    break;
                }
                md.update(buf, 0, n);
            }
        } catch (Throwable th) {
            Closeables.closeQuietly(fileInputStream, th);
            throw th;
        }
        fileInputStream.close();
        return ByteStrings.joinToString(md.digest(), "", new ByteToHex(4), 30);
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {

        // Each `ModelFile` gives a name, an expected byte length, a hash, two mirror lists and a
        // final list of extra entries. Only campplus.onnx has a non-empty final list: one `Entry`
        // pairing a second length with a second hash, the shape `install` reads from `extra`.
        List models1 = Lists.of(new ModelFile[]{
            new ModelFile("model.int8.onnx", 239233841L, "c71f0ce00bec95b07744e116345e33d8cbbe08cef896382cf907bf4b51a2cd51", Lists.of(new String[]{"https://modelscope.cn/models/user-alpha/sherpa-onnx-sense-voice-zh-en-ja-ko-yue/resolve/master/model.int8.onnx", "https://modelscope.cn/models/user-bravo/sherpa-onnx-sense-voice-zh-en-ja-ko-yue-int8-2024-07-17/resolve/master/model.int8.onnx"}), BitmapDecoder.singletonList("https://huggingface.co/user-charlie/sherpa-onnx-sense-voice-zh-en-ja-ko-yue-2024-07-17/resolve/main/model.int8.onnx"), EmptyList.INSTANCE),
            new ModelFile("tokens.txt", 315894L, "f449eb28dc567533d7fa59be34e2abca8784f771850c78a47fb731a31429a1dc", Lists.of(new String[]{"https://modelscope.cn/models/user-alpha/sherpa-onnx-sense-voice-zh-en-ja-ko-yue/resolve/master/tokens.txt", "https://modelscope.cn/models/user-bravo/sherpa-onnx-sense-voice-zh-en-ja-ko-yue-int8-2024-07-17/resolve/master/tokens.txt"}), BitmapDecoder.singletonList("https://huggingface.co/user-charlie/sherpa-onnx-sense-voice-zh-en-ja-ko-yue-2024-07-17/resolve/main/tokens.txt"), EmptyList.INSTANCE),
            new ModelFile("silero_vad.onnx", 1807522L, "a35ebf52fd3ce5f1469b2a36158dba761bc47b973ea3382b3186ca15b1f5af28", Lists.of(new String[]{"https://modelscope.cn/models/user-delta/silero-vad-onnx/resolve/master/silero_vad.onnx", "https://modelscope.cn/models/user-echo/aibox-asr-silero-vad-onnx/resolve/master/silero_vad.onnx"}), BitmapDecoder.singletonList("https://huggingface.co/user-charlie/vad/resolve/main/silero_vad.onnx"), EmptyList.INSTANCE),
            new ModelFile("campplus.onnx", 28281165L, "53cab20ba8f2eb2f6e2d89ecc18e88ef3222169b61b4419cbc13666744a4574b",
                    BitmapDecoder.singletonList("https://modelscope.cn/models/user-foxtrot/3dspeaker-recognition-models/resolve/master/3dspeaker_speech_campplus_sv_zh_en_16k-common_advanced.onnx"),
                    Lists.of(new String[]{"https://huggingface.co/user-charlie/speaker-embedding-models/resolve/main/3dspeaker_speech_campplus_sv_zh_en_16k-common_advanced.onnx",
                            "https://github.com/k2-fsa/sherpa-onnx/releases/download/speaker-recongition-models/3dspeaker_speech_campplus_sv_zh_en_16k-common_advanced.onnx"}),
                    BitmapDecoder.singletonList(new Entry(28281164L, "aa3cfc16963a10586a9393f5035d6d6b57e98d358b347f80c2a30bf4f00ceba2"))),
            new ModelFile("gtcrn_simple.onnx", 535638L, "e77603ac0c23dac3227dd2d7135b3a585cbee2679048aecfa886657d3ae1b534",
                    BitmapDecoder.singletonList("https://modelscope.cn/models/user-golf/sherpa-onnx-gtcrn-simple/resolve/master/gtcrn_simple.onnx"),
                    Lists.of(new String[]{"https://huggingface.co/user-charlie/speech-enhancement-models/resolve/main/gtcrn_simple.onnx",
                            "https://github.com/k2-fsa/sherpa-onnx/releases/download/speech-enhancement-models/gtcrn_simple.onnx"}), EmptyList.INSTANCE),
        });
        models = models1;
        List qwen = Lists.of(new ModelFile[]{
                new ModelFile("conv_frontend.onnx", 44148281L, "d22dc4423e0940e49884e903d2ea2f7e5567c14fc1aed97e4e26d6b8f208ef9e",
                        BitmapDecoder.singletonList("https://modelscope.cn/models/user-hotel/Qwen3-ASR-onnx/resolve/master/model_0.6B/conv_frontend.onnx"),
                        BitmapDecoder.singletonList("https://huggingface.co/user-charlie2/sherpa-onnx-qwen3-asr-0.6B-int8-2026-03-25/resolve/main/conv_frontend.onnx"),
                        EmptyList.INSTANCE),
                new ModelFile("encoder.int8.onnx", 182491662L, "60748d3e6744a57c9c91e1b17424a6c2990567e8adceb0783940c03ed98fa9d9",
                        BitmapDecoder.singletonList("https://modelscope.cn/models/user-hotel/Qwen3-ASR-onnx/resolve/master/model_0.6B/encoder.int8.onnx"),
                        BitmapDecoder.singletonList("https://huggingface.co/user-charlie2/sherpa-onnx-qwen3-asr-0.6B-int8-2026-03-25/resolve/main/encoder.int8.onnx"),
                        EmptyList.INSTANCE),
                new ModelFile("decoder.int8.onnx", 755914231L, "4f6885be5959ae26af3089d38ee7972c5fafbeeb1cf8d5e76eab6d8b61ca5771",
                        BitmapDecoder.singletonList("https://modelscope.cn/models/user-hotel/Qwen3-ASR-onnx/resolve/master/model_0.6B/decoder.int8.onnx"),
                        BitmapDecoder.singletonList("https://huggingface.co/user-charlie2/sherpa-onnx-qwen3-asr-0.6B-int8-2026-03-25/resolve/main/decoder.int8.onnx"),
                        EmptyList.INSTANCE),
                new ModelFile("tokenizer/vocab.json", 2776833L, "ca10d7e9fb3ed18575dd1e277a2579c16d108e32f27439684afa0e10b1440910",
                        BitmapDecoder.singletonList("https://modelscope.cn/models/Qwen/Qwen3-ASR-0.6B/resolve/master/vocab.json"),
                        BitmapDecoder.singletonList("https://huggingface.co/user-charlie2/sherpa-onnx-qwen3-asr-0.6B-int8-2026-03-25/resolve/main/tokenizer/vocab.json"),
                        EmptyList.INSTANCE),
                new ModelFile("tokenizer/merges.txt", 1671853L, "8831e4f1a044471340f7c0a83d7bd71306a5b867e95fd870f74d0c5308a904d5",
                        BitmapDecoder.singletonList("https://modelscope.cn/models/Qwen/Qwen3-ASR-0.6B/resolve/master/merges.txt"),
                        BitmapDecoder.singletonList("https://huggingface.co/user-charlie2/sherpa-onnx-qwen3-asr-0.6B-int8-2026-03-25/resolve/main/tokenizer/merges.txt"),
                        EmptyList.INSTANCE),
                new ModelFile("tokenizer/tokenizer_config.json", 12487L, "4942d005604266809309cabc9f4e9cb89ce855d59b14681fdc0e1cc62ea26c4c",
                        BitmapDecoder.singletonList("https://modelscope.cn/models/Qwen/Qwen3-ASR-0.6B/resolve/master/tokenizer_config.json"),
                        BitmapDecoder.singletonList("https://huggingface.co/user-charlie2/sherpa-onnx-qwen3-asr-0.6B-int8-2026-03-25/resolve/main/tokenizer/tokenizer_config.json"),
                        EmptyList.INSTANCE)
        });
        // Only "qwen3" is defined, so any other name passed to `installModel` is unknown.
        Map sets = Collections.singletonMap("qwen3", qwen);
        modelSets = sets;
        // Both sets are concurrent because installs and cancellation requests may come from
        // different threads.
        cancelled = ConcurrentHashMap.newKeySet();
        active = ConcurrentHashMap.newKeySet();
    }

}
