/*
 * Robolectric tests of ItemRegistry, which keeps an ordered list of SourceEntry items, each with a
 * firstWindowIndex offset. The tests check that offsets stay running sums of window counts through
 * inserts and removals. They check that an attached registry wires listeners into each source and
 * removes them only after the entry is removed and its last period released. They also check that
 * releaseIdle disables only entries without active ids.
 */
package unnamed;

import static org.junit.Assert.*;

import android.os.Looper;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemRegistryTest {
    ItemRegistry reg = new ItemRegistry(null, null, null, new OwnerTag() {});

    /**
     * Each entry's source reports a timeline with the given number of windows, which sets how far
     * it shifts the offsets of the entries after it.
     */
    static SourceEntry entry(int windows) {
        SourceBase source = new SourceBase();
        source.masked.timeline = new TimelineSnapshot(windows);
        return new SourceEntry(source, new Object());
    }

    TimelineSnapshot insert(int at, SourceEntry... entries) {
        return reg.insertItems(at, new ArrayList(Arrays.asList(entries)), new PlaybackOrder());
    }

    void assertStarts(Integer... starts) {
        ArrayList actual = new ArrayList();
        for (Object e : reg.items) actual.add(((SourceEntry) e).firstWindowIndex);
        assertEquals(Arrays.asList(starts), actual);
    }

    @Test
    public void offsetsAreRunningSumsThroughInsertsAndRemovals() {
        // Inserting nothing yields the shared empty timeline.
        assertSame(TimelineSnapshot.EMPTY, insert(0));
        SourceEntry a = entry(2), b = entry(3), c = entry(1), d = entry(4);
        insert(0, a, c);
        insert(1, b);
        insert(0, d);
        TimelineSnapshot timeline = insert(4, entry(5));
        assertEquals(Arrays.asList(d, a, b, c), reg.items.subList(0, 4));
        // With window counts d=4, a=2, b=3, c=1 and a new 5, the starts are 0, 4, 6, 9 and 10, and
        // the total is 15.
        assertStarts(0, 4, 6, 9, 10);
        assertTrue(timeline instanceof CombinedTimeline);
        assertEquals(15, timeline.getWindowCount());
        reg.removeRange(1, 3);
        // Removing a and b leaves d, c and the 5-window entry starting at 0, 4 and 5.
        assertStarts(0, 4, 5);
        assertFalse(reg.itemsById.containsKey(a.uid));
    }

    @Test
    public void attachedEntryIsReleasedOnlyOnceRemovedAndIdle() {
        reg.attached = true;
        reg.transferObserver = new TransferObserver() {};
        SourceEntry a = entry(1);
        insert(0, a);
        SourceBase source = a.source;
        assertEquals(reg, ((SourceInfoRefreshListener) source.callers.get(0)).registry);
        assertSame(reg.transferObserver, source.transferObserver);
        assertSame(reg.owner, source.owner);
        MethodCall listener = ((HandlerListenerPair) source.eventDispatcher.listeners.get(0)).listener;
        assertSame(a, listener.entry);
        ListenerEntry drm = (ListenerEntry) source.drmDispatcher.listeners.get(0);
        assertSame(listener, drm.listener);
        assertSame(Looper.myLooper(), drm.handler.getLooper());

        WrappedPeriod p1 = new WrappedPeriod(1), p2 = new WrappedPeriod(2);
        reg.entriesByPeriod.put(p1, a);
        a.activeIds.add(1);
        reg.removeItem(p1);
        reg.entriesByPeriod.put(p2, a);
        a.activeIds.add(2);
        reg.removeRange(0, 1);
        // Removing the entry from the list alone keeps its source attached while p2 is still bound
        // to it.
        assertEquals(1, source.callers.size());
        reg.removeItem(p2);
        // Only when the last bound period goes is the source released, with both periods in order
        // and every listener and binding dropped.
        assertEquals(Arrays.asList(p1, p2), source.releasedPeriods);
        assertTrue(source.callers.isEmpty());
        assertTrue(source.eventDispatcher.listeners.isEmpty());
        assertTrue(source.drmDispatcher.listeners.isEmpty());
        assertTrue(reg.bindingsByEntry.isEmpty());
    }

    @Test
    public void onlyEntriesWithoutActiveIdsAreDisabled() {
        reg.attached = true;
        SourceEntry idle = entry(1), busy = entry(1), late = entry(1);
        insert(0, idle, busy);
        busy.activeIds.add("p");
        reg.releaseIdle();
        assertTrue(idle.source.enabledCallers.isEmpty());
        assertEquals(1, busy.source.enabledCallers.size());
        // busy keeps its caller enabled because it has an active id.
        assertEquals(1, reg.idleItems.size());
        // With a period bound, a new entry is disabled at once instead of joining the idle set.
        reg.entriesByPeriod.put(new WrappedPeriod("p"), busy);
        insert(2, late);
        assertTrue(late.source.enabledCallers.isEmpty());
        assertFalse(reg.idleItems.contains(late));
    }
}
