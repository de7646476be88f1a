/*
 * Runs install and model jobs against a local HttpServer. serve gives each path prefix its own
 * behavior and logs every request with its Range header, so tests can check which URLs were
 * fetched and from where a download resumed. Bodies are random bytes seeded by name. file builds a
 * ModelFile whose size and SHA-256 come from the body and whose URLs point at the server.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/** The model jobs on "sr/native", and the download rules of ModelInstaller.install. */
@RunWith(RobolectricTestRunner.class)
public class ModelInstallTest {
    Context ctx;
    File dir;
    HttpServer server;
    final Map<String, byte[]> bodies = new HashMap<>();
    /**
     * Synchronized because the server's pool threads append to it while the test thread reads it.
     */
    final List<String> log = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        ctx = AppBridge.context;
        dir = new File(ctx.getFilesDir(), "dl");
        dir.mkdirs();
        DartRunner.network("wifi");
        // Port 0 lets the system pick a free port, which file reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** /f/NAME serves NAME (ranges as 206), /slow/NAME the same at 4 KiB per 50 ms, /r/NAME redirects to /f/NAME, /missing/NAME is 404. */
    void serve(HttpExchange x) {
        String p = x.getRequestURI().getPath(), range = x.getRequestHeaders().getFirst("Range");
        String name = p.substring(p.lastIndexOf('/') + 1);
        log.add(p + " " + range);
        try (OutputStream out = x.getResponseBody()) {
            byte[] body = bodies.get(name);
            if (p.startsWith("/r/")) {
                x.getResponseHeaders().set("Location", "/f/" + name);
                x.sendResponseHeaders(302, -1);
            } else if (p.startsWith("/missing/")) {
                x.sendResponseHeaders(404, -1);
            } else {
                // Takes the start offset from a header such as bytes=40000- by dropping every
                // non-digit; without a header it starts at 0.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                if (from > 0) x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
                // A resumed request gets 206, with only the remaining bytes as its length.
                x.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
                // Writes and flushes in 4096-byte pieces; on /slow/, a 1,000,000-byte body takes
                // about 245 × 50 ms, roughly 12 s.
                for (int i = from; i < body.length; i += 4096) {
                    out.write(body, i, Math.min(4096, body.length - i));
                    out.flush();
                    if (p.startsWith("/slow/")) Thread.sleep(50);
                }
            }
        } catch (Exception clientLeft) {
        }
    }

    byte[] body(String name, int size) {
        byte[] b = new byte[size];
        // Seeding with the name's hash makes each name's bytes the same on every run.
        new Random(name.hashCode()).nextBytes(b);
        bodies.put(name, b);
        return b;
    }

    ModelFile file(String name, String... paths) throws Exception {
        byte[] b = bodies.get(name);
        String sha = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(b));
        // Turns each path into a URL on the server's chosen port, changing the array in place.
        for (int i = 0; i < paths.length; i++) paths[i] = "http://127.0.0.1:" + server.getAddress().getPort() + paths[i];
        // The paths become the file's globalUrls, and the lists on either side stay empty.
        return new ModelFile(name, b.length, sha, EmptyList.INSTANCE, Lists.of(paths), EmptyList.INSTANCE);
    }

    /** Runs an install; null when it succeeds, else the InstallException's code and message. */
    static String outcome(Runnable install) {
        try {
            install.run();
            return null;
        } catch (Exception e) {
            // Any other exception type fails the cast, so the test errors instead of passing.
            return ((InstallException) e).code + " " + e.getMessage();
        }
    }

    static Object value(String method, Map args) {
        return DartRunner.call(method, args).get("value");
    }

    static void place(File f, long length) throws Exception {
        f.getParentFile().mkdirs();
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            // setLength makes a file of the wanted size without writing content, which is enough
            // for checks that read only lengths.
            r.setLength(length);
        }
    }

    @Test
    public void modelStatusCountsFinishedFilesAndPartsCappedAtSize() throws Exception {
        File m = new File(ctx.getFilesDir(), "models");
        place(new File(m, "tokens.txt"), 315894);
        place(new File(m, "campplus.onnx"), 28281164); // the pinned variant: complete, counts the declared 28281165
        place(new File(m, "silero_vad.onnx.part"), 1000);
        place(new File(m, "gtcrn_simple.onnx.part"), 600000); // longer than its 535638
        // have counts tokens.txt whole and campplus.onnx at its declared size. Each .part counts
        // its length capped at the file's size: 1000, and 535638 instead of 600000.
        assertEquals(Map.of("bundled", false, "installed", false, "total", 270174060L, "have", 315894L + 28281165 + 1000 + 535638),
                value("modelStatus", Map.of()));
    }

    @Test
    public void packStatusThenDeletePackRemovesTheFolder() throws Exception {
        File p = new File(ctx.getFilesDir(), "models/qwen3");
        for (Object f : (List) ModelInstaller.modelSets.get("qwen3")) place(new File(p, ((ModelFile) f).name), ((ModelFile) f).size);
        Map args = Map.of("pack", "qwen3");
        assertEquals(Map.of("installed", true, "total", 987015347L, "have", 987015347L, "dir", p.getAbsolutePath()), value("packStatus", args));
        assertNull(value("deletePack", args));
        assertFalse(p.exists());
        assertEquals(Map.of("installed", false, "total", 987015347L, "have", 0L, "dir", p.getAbsolutePath()), value("packStatus", args));
        // An unknown pack answers zero totals and no dir.
        assertEquals(Map.of("installed", false, "total", 0L, "have", 0L), value("packStatus", Map.of("pack", "nope")));
    }

    @Test
    public void networkReportsNoneWifiAndCellularAlwaysMetered() {
        DartRunner.network("none");
        assertEquals(Map.of("connected", false, "metered", false, "type", "none"), value("network", Map.of()));
        DartRunner.network("wifi");
        assertEquals(Map.of("connected", true, "metered", false, "type", "wifi"), value("network", Map.of()));
        DartRunner.network("cellular");
        ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
        // The added capability shows that cellular is reported as metered even when the network
        // claims otherwise.
        shadowOf(cm.getNetworkCapabilities(cm.getActiveNetwork())).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        assertEquals(Map.of("connected", true, "metered", true, "type", "cellular"), value("network", Map.of()));
    }

    @Test
    public void cancelPackStopsARunningInstallAndASecondRunIsBusy() throws Exception {
        body("s", 1_000_000);
        List s = Lists.of(new ModelFile[]{file("s", "/slow/s")});
        List<Object> events = DartRunner.listen();
        AtomicReference<String> end = new AtomicReference<>("running");
        // Runs the install on its own thread so the test can cancel it; end reads running until
        // outcome returns.
        Thread t = new Thread(() -> end.set(outcome(() -> ModelInstaller.install(ctx, dir, s, "p", "global", false, new ModelProgressCallback("p")))));
        t.start();
        // Waits up to about 2 s for the first progress event, which shows the download has begun.
        for (int i = 0; events.isEmpty() && i < 200; i++) DartRunner.idle(10);
        Map first = (Map) events.get(0);
        assertEquals(List.of("packProgress", "p", "download"), List.of(first.get("type"), first.get("pack"), first.get("stage")));
        // A second install of the same pack fails with busy while the first is still running.
        assertEquals("busy busy", outcome(() -> ModelInstaller.install(ctx, dir, s, "p", "global", false, (f, d, n, st) -> { })));
        long start = System.nanoTime();
        DartRunner.call("cancelPack", Map.of("pack", "p"));
        t.join(5000);
        assertEquals("cancelled cancelled", end.get());
        // Cancelling must end the slow download within 500 ms, far sooner than the roughly 12 s it
        // would otherwise take.
        assertTrue(System.nanoTime() - start < 500_000_000L);
        assertTrue(new File(dir, "s.part").length() < 1_000_000); // the part stays for a resume
    }

    @Test
    public void installFetchesResumesFollowsRedirectsFailsOverAndSkipsFinishedFiles() throws Exception {
        for (String n : "abcde".split("")) body(n, 100_000);
        Files.write(new File(dir, "b.part").toPath(), Arrays.copyOf(bodies.get("b"), 40_000));
        Files.write(new File(dir, "e").toPath(), new byte[100_000]); // right length: taken as finished
        List<String> progress = new ArrayList<>();
        ModelInstaller.install(ctx, dir, Lists.of(new ModelFile[]{file("a", "/f/a"), file("b", "/f/b"), file("c", "/r/c"),
                file("d", "/missing/d", "/f/d"), file("e", "/f/e")}), "k", "global", false, (f, d, n, st) -> progress.add(st + " " + d + "/" + n));
        // The log shows that a is fetched whole and b resumes from its 40000-byte part. c follows
        // the redirect, d falls back from the 404 to its second URL, and e is never requested.
        assertEquals(List.of("/f/a null", "/f/b bytes=40000-", "/r/c null", "/f/c null", "/missing/d null", "/f/d null"), log);
        for (String n : "abcd".split("")) assertArrayEquals(bodies.get(n), Files.readAllBytes(new File(dir, n).toPath()));
        assertArrayEquals(new byte[100_000], Files.readAllBytes(new File(dir, "e").toPath()));
        // Progress counts all five files, the finished e included: 5 × 100000 bytes.
        assertEquals("download 500000/500000", progress.get(progress.size() - 1));
        // No .part files are left behind.
        assertEquals(List.of("a", "b", "c", "d", "e"), List.of(dir.list()).stream().sorted().toList());
    }

    @Test
    public void hashMismatchDropsThePartAndFails() throws Exception {
        body("x", 100_000);
        ModelFile good = file("x", "/f/x");
        // The expected hash has its first two hex digits set to 00, so the downloaded bytes are
        // checked against a changed value.
        List bad = Lists.of(new ModelFile[]{new ModelFile("x", good.size, "00" + good.sha256.substring(2), EmptyList.INSTANCE, good.globalUrls, EmptyList.INSTANCE)});
        assertEquals("failed x 校验失败", outcome(() -> ModelInstaller.install(ctx, dir, bad, "k", "global", false, (f, d, n, st) -> { })));
        // The failed file's part is deleted, leaving the folder empty.
        assertEquals(0, dir.list().length);
    }
}
