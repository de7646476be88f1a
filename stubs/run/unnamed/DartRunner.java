package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dorritra.app.MainActivity;
import com.dorritra.app.RecordingService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The start command: plays the Dart side and the phone for the app hosted by Robolectric (a stand-in
 * for the Flutter front end, which is not in this code). Run as
 * {@code mvn -q test -Dtest=DartRunner -Dcalls=SCRIPT}; the script's lines are described in README.
 * Its static helpers are also how the tests talk to the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Phone.ProjectionManager.class, Phone.CaptureRecordBuilder.class})
public class DartRunner {
    static ServiceController<RecordingService> service;
    static Activity activity;
    /** The runner's calls whose answers are still to print: {method, answer holder}. */
    static final List<Object[]> pending = new ArrayList<>();

    public static Messenger messenger() {
        return ((EngineHost) EngineCache.instance.engines.get("main")).executor.messenger;
    }

    /** Sends a call on "sr/native" as the Dart side does and idles until it is answered (60 s at most). */
    public static Map call(String method, Map args) {
        return call(method, args, 60_000);
    }

    public static Map call(String method, Map args, long timeoutMs) {
        Object[] answer = send(method, args);
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (answer[0] == null && System.currentTimeMillis() < deadline) {
            idle(5);
        }
        if (answer[0] == null) throw new AssertionError(method + " was not answered in " + timeoutMs + " ms");
        return (Map) answer[0];
    }

    /** Sends a call without waiting; its answer lands in the array's only slot. */
    public static Object[] send(String method, Map args) {
        Map message = new HashMap();
        message.put("method", method);
        message.put("args", args);
        Object[] answer = new Object[1];
        messenger().send("sr/native", message, reply -> answer[0] = reply);
        return answer;
    }

    /** Subscribes to "sr/events"; the list receives every event as it arrives. */
    public static List<Object> listen() {
        List<Object> events = Collections.synchronizedList(new ArrayList<>());
        listen(events::add);
        return events;
    }

    /** Subscribes to "sr/events"; onEvent gets every event as it arrives. */
    public static void listen(Consumer<Object> onEvent) {
        messenger().listen("sr/events", onEvent);
        messenger().send("sr/events", Collections.singletonMap("method", "listen"), reply -> { });
    }

    /** Lets threads and the main looper run for ms; a service the app stopped is destroyed. */
    public static void idle(long ms) {
        long deadline = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            printAnswers();
            Application app = RuntimeEnvironment.getApplication();
            if (shadowOf(app).getNextStoppedService() != null && service != null) {
                service.destroy();
                service = null;
            }
            try {
                Thread.sleep(Math.min(5, Math.max(0, deadline - System.currentTimeMillis())));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < deadline);
    }

    static void printAnswers() {
        for (Iterator<Object[]> it = pending.iterator(); it.hasNext(); ) {
            Object[] call = it.next();
            Map answer = (Map) ((Object[]) call[1])[0];
            if (answer == null) continue;
            it.remove();
            if (answer.containsKey("notImplemented")) System.out.println(call[0] + " -> notImplemented");
            else if (answer.containsKey("code")) System.out.println(call[0] + " !! " + answer.get("code") + ": " + answer.get("message"));
            else System.out.println(call[0] + " -> " + answer.get("value"));
        }
    }

    /** Robolectric's codecs are the host's part: passthrough AAC encoder and decoder. */
    public static void registerCodecs() {
        ShadowMediaCodec.CodecConfig passthrough = new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> out.put(in));
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", passthrough);
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", passthrough);
    }

    /** Runs each service start the app asked for, keeping RecordingService until it is stopped. */
    public static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) service = Robolectric.buildService(RecordingService.class, intent).create();
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /** Sends the recording notification's action as a tap would, then runs the service start. */
    public static void tap(String action) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1001);
        if (posted == null) posted = shadowOf(service.get()).getLastForegroundNotification();
        for (Notification.Action each : posted.actions) {
            PendingIntent pending = each.actionIntent;
            if (action.equals(shadowOf(pending).getSavedIntent().getAction())) pending.send();
        }
        runServices();
    }

    public static void network(String type) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        if (type.equals("none")) {
            shadowOf(cm).setActiveNetworkInfo(null);
            return;
        }
        boolean wifi = type.equals("wifi");
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(wifi ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        if (wifi) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Answers MainActivity's pending consent request (7301) as the system would. */
    public static void consent(boolean granted) {
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                granted ? Activity.RESULT_OK : Activity.RESULT_CANCELED, granted ? new Intent() : null);
    }

    @Test
    public void run() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        registerCodecs();
        Phone.setUp();
        Application app = RuntimeEnvironment.getApplication();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            String[] words = line.trim().split("\\s+", 3);
            switch (words[0]) {
                case "call":
                case "send": {
                    Map args = words.length > 2 ? (Map) plain(new JSONObject(words[2])) : new HashMap();
                    String method = words[1];
                    Object[] answer = send(method, args);
                    // `call` waits for the answer (20 min at most) unless the system's consent dialog
                    // is up: then the next lines answer it. `send` goes on at once. A later answer
                    // prints when it comes.
                    long deadline = System.currentTimeMillis() + 20 * 60_000;
                    while (words[0].equals("call") && answer[0] == null && System.currentTimeMillis() < deadline
                            && AppBridge.pendingCapture == null) {
                        idle(5);
                    }
                    pending.add(new Object[]{method, answer});
                    break;
                }
                case "listen":
                    listen(event -> System.out.println("event " + event));
                    break;
                case "wait":
                    idle(Long.parseLong(words[1]));
                    break;
                case "feed":
                    Files.copy(Paths.get(words[1]), new File(app.getExternalFilesDir(null), "feed.wav").toPath(), StandardCopyOption.REPLACE_EXISTING);
                    break;
                case "services":
                    runServices();
                    break;
                case "tap":
                    tap(words[1]);
                    break;
                case "consent":
                    consent(words[1].equals("ok"));
                    break;
                case "revoke":
                    // The system ends the capture, as when the user stops it from the status bar.
                    Phone.projection.stop();
                    break;
                case "track": {
                    // MediaExtractor is the host's part: FILE's bytes become its AAC track at RATE with CHANNELS.
                    String[] track = words[2].split("\\s+");
                    MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", Integer.parseInt(track[0]), Integer.parseInt(track[1]));
                    ShadowMediaExtractor.addTrack(DataSource.toDataSource(words[1]), format, Files.readAllBytes(Paths.get(words[1])));
                    break;
                }
                case "net":
                    network(words[1]);
                    break;
                case "":
                case "#":
                    break;
                default:
                    if (!words[0].startsWith("#")) throw new IllegalArgumentException("unknown line: " + line);
            }
            printAnswers();
        }
    }

    /** JSON to plain maps, lists and values, as the Dart side's codec hands them. */
    static Object plain(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map map = new HashMap();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List list = new ArrayList();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(plain(((JSONArray) json).get(i)));
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
