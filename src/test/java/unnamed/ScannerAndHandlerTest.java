/*
 * Covers two pieces. FrameScanner has its fields set directly to drive its sync scan and frame-end
 * reporting, and each reported sample is collected as a "time/flags/size/offset" string.
 * OnceHandler is cancelled from eight threads at once and then once more, and its callback must
 * still have run only once.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

public class ScannerAndHandlerTest {
    ArrayList<String> samples = new ArrayList<>();
    /**
     * The crypto argument is left out of the recorded string.
     */
    FrameScanner scanner = new FrameScanner((time, flags, size, offset, crypto) ->
            samples.add(time + "/" + flags + "/" + size + "/" + offset));

    @Test
    public void frameScannerReportsFinishedStartedFrames() {
        scanner.baseTimestamp = 7;
        scanner.lastNalType = 182;
        scanner.searchingSync = true;
        scanner.scanSync(new byte[] {0, (byte) 182}, 1, 2);
        scanner.scanSync(new byte[] {0, 0x40}, 0, 2);
        scanner.onFrameEnd(5, 100, true);
        scanner.started = true;
        scanner.onFrameEnd(6, 130, false);
        scanner.lastNalType = 179;
        scanner.onFrameEnd(3, 150, true);
        // None of the frame ends so far has reported a sample.
        assertTrue(samples.isEmpty());
        scanner.lastNalType = 182;
        scanner.onFrameEnd(4, 160, true);
        scanner.searchingSync = true;
        scanner.pendingBytes = 0;
        scanner.scanSync(new byte[] {(byte) 182, 0x7f}, 0, 2);
        scanner.onFrameEnd(8, 200, true);
        // Exactly two samples come out, both carrying baseTimestamp 7.
        assertEquals("[7/1/30/4, 7/0/40/8]", samples.toString());
        // This is Long.MIN_VALUE + 1; onFrameEnd rejects it with an IllegalArgumentException.
        scanner.baseTimestamp = -9223372036854775807L;
        assertThrows(IllegalArgumentException.class, () -> scanner.onFrameEnd(1, 1, true));
    }

    @Test
    public void onceHandlerRunsOnceAcrossThreads() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        OnceHandler once = new OnceHandler(cause -> calls.incrementAndGet());
        Thread[] threads = new Thread[8];
        for (int i = 0; i < threads.length; i++) {
            // All threads race to cancel with a null cause.
            threads[i] = new Thread(() -> once.onCancelled(null));
            threads[i].start();
        }
        for (Thread t : threads) t.join();
        // A later call with a real cause still does not reach the callback.
        once.onCancelled(new RuntimeException());
        assertEquals(1, calls.get());
    }
}
