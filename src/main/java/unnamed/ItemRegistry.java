/*
 * Keeps each entry's firstWindowIndex in step as entries are inserted or removed. buildResult
 * recomputes all offsets and wraps the list in a CombinedTimeline with the current order. While
 * attached, each inserted entry gets a binding via attachListeners, and it is then either placed
 * in idleItems or disabled at once. Removing a period can release idle entries. An entry is fully
 * released through disposeIfDone only once it is both removed and has no active period ids.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps an ordered list of entries, each with the index of its first window in the combined
 * timeline. While attached, it also holds each entry's source binding, tracked in bindingsByEntry.
 */
public final class ItemRegistry {
    /**
     * Passed to prepareSource for every entry attached after it is set.
     */
    public TransferObserver transferObserver;
    public final EventCollector factory;
    public final HandlerProxy converter;
    /**
     * Gates all binding work. While false, inserts and removals only change the list and maps.
     */
    public boolean attached;
    public final OwnerTag owner;
    /**
     * Identity map, so periods are matched by reference and not by equals.
     */
    public final IdentityHashMap entriesByPeriod;
    public final HashMap itemsById;
    public final ArrayList items;
    /**
     * Replaced by each non-empty insert and used as the order for every snapshot built afterwards.
     */
    public PlaybackOrder pending;
    public final ListChangeListener engine;
    public final HashMap bindingsByEntry;
    /**
     * Bound entries whose sources are disabled by releaseIdle once they have no active period ids.
     */
    public final HashSet idleItems;

    public ItemRegistry(ListChangeListener engine, EventCollector factory, HandlerProxy converter, OwnerTag owner) {
        this.owner = owner;
        this.engine = engine;
        this.pending = new PlaybackOrder();
        this.entriesByPeriod = new IdentityHashMap();
        this.itemsById = new HashMap();
        this.items = new ArrayList();
        this.factory = factory;
        this.converter = converter;
        this.bindingsByEntry = new HashMap();
        this.idleItems = new HashSet();
    }

    public final TimelineSnapshot buildResult() {
        ArrayList entries = this.items;
        // An empty list returns the shared EMPTY snapshot and skips the offset pass.
        if (entries.isEmpty()) {
            return TimelineSnapshot.EMPTY;
        }
        int offset = 0;
        // Offsets are a running sum of window counts. Example: counts 2, 3 and 1 give offsets 0, 2
        // and 5.
        for (int index = 0; index < entries.size(); index++) {
            SourceEntry entry = (SourceEntry) entries.get(index);
            entry.firstWindowIndex = offset;
            offset += entry.source.masked.timeline.getWindowCount();
        }
        return new CombinedTimeline(entries, this.pending);
    }

    public final void releaseIdle() {
        Iterator it = this.idleItems.iterator();
        while (it.hasNext()) {
            SourceEntry entry = (SourceEntry) it.next();
            // Entries that still have active ids stay in the set for a later pass.
            if (entry.activeIds.isEmpty()) {
                SourceBinding binding = (SourceBinding) this.bindingsByEntry.get(entry);
                if (binding != null) {
                    binding.source.disable(binding.caller);
                }
                it.remove();
            }
        }
    }

    public final void disposeIfDone(SourceEntry entry) {
        // Both conditions are required: a removed entry with live periods waits until removeItem
        // drops its last id.
        if (entry.removed && entry.activeIds.isEmpty()) {
            SourceBinding binding = (SourceBinding) this.bindingsByEntry.remove(entry);
            // Throws NullPointerException if the entry was never attached.
            binding.getClass();
            MethodCall listener = binding.listener;
            SourceBase source = binding.source;
            source.releaseSource(binding.caller);
            // Removes the same listener from both dispatchers, mirroring attachListeners.
            source.removeEventListener(listener);
            source.removeDrmListener(listener);
            this.idleItems.remove(entry);
        }
    }

    /**
     * Builds one binding per entry and registers a single listener on both the event and DRM
     * dispatchers. Each registration gets a Handler on the calling thread's looper, or on the main
     * looper when the thread has none. The binding is stored before prepareSource runs.
     */
    public final void attachListeners(SourceEntry entry) {
        SourceBase source = entry.source;
        SourceInfoRefreshListener caller = new SourceInfoRefreshListener(this);
        MethodCall listener = new MethodCall(this, entry, 27, false);
        SourceBinding binding = new SourceBinding(source, caller, listener);
        this.bindingsByEntry.put(entry, binding);
        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        Handler handler = new Handler(looper);
        ListenerDispatcher eventDispatcher = source.eventDispatcher;
        CopyOnWriteArrayList eventListeners = eventDispatcher.listeners;
        HandlerListenerPair pair = new HandlerListenerPair();
        pair.handler = handler;
        pair.listener = listener;
        eventListeners.add(pair);
        Looper drmLooper = Looper.myLooper();
        if (drmLooper == null) {
            drmLooper = Looper.getMainLooper();
        }
        Handler drmHandler = new Handler(drmLooper);
        ListenerDispatcher drmDispatcher = source.drmDispatcher;
        CopyOnWriteArrayList drmListeners = drmDispatcher.listeners;
        ListenerEntry drmEntry = new ListenerEntry();
        drmEntry.handler = drmHandler;
        drmEntry.listener = listener;
        drmListeners.add(drmEntry);
        source.prepareSource(caller, this.transferObserver, this.owner);
    }

    public final void removeItem(PeriodHandle period) {
        IdentityHashMap bindings = this.entriesByPeriod;
        SourceEntry entry = (SourceEntry) bindings.remove(period);
        // The period must be registered; an unknown one throws NullPointerException here.
        entry.getClass();
        entry.source.releasePeriod(period);
        entry.activeIds.remove(((WrappedPeriod) period).periodId);
        // Idle entries are released only while other periods remain. When this was the last
        // period, nothing is disabled here.
        if (!bindings.isEmpty()) {
            releaseIdle();
        }
        disposeIfDone(entry);
    }

    public final void removeRange(int from, int to) {
        // Removal runs from the end so that earlier indexes still to be removed are not shifted.
        // Example: with offsets 0, 2 and 5 and counts 2, 3 and 1, removing index 1 moves the last
        // entry's offset from 5 to 2.
        for (int index = to - 1; index >= from; index--) {
            SourceEntry entry = (SourceEntry) this.items.remove(index);
            this.itemsById.remove(entry.uid);
            int shift = -entry.source.masked.timeline.getWindowCount();
            for (int later = index; later < this.items.size(); later++) {
                SourceEntry laterEntry = (SourceEntry) this.items.get(later);
                laterEntry.firstWindowIndex += shift;
            }
            entry.removed = true;
            if (this.attached) {
                disposeIfDone(entry);
            }
        }
    }

    public final TimelineSnapshot insertItems(int start, ArrayList newEntries, PlaybackOrder order) {
        // An empty insert keeps the current order and just rebuilds the snapshot.
        if (newEntries.isEmpty()) {
            return buildResult();
        }
        this.pending = order;
        for (int index = start; index < newEntries.size() + start; index++) {
            SourceEntry entry = (SourceEntry) newEntries.get(index - start);
            ArrayList entries = this.items;
            // The new offset is the previous entry's offset plus its window count, and the entry's
            // removed flag and ids are reset for reuse.
            if (index > 0) {
                SourceEntry previous = (SourceEntry) entries.get(index - 1);
                int firstIndex = previous.source.masked.timeline.getWindowCount() + previous.firstWindowIndex;
                entry.firstWindowIndex = firstIndex;
                entry.removed = false;
                entry.activeIds.clear();
            } else {
                entry.firstWindowIndex = 0;
                entry.removed = false;
                entry.activeIds.clear();
            }
            int windowCount = entry.source.masked.timeline.getWindowCount();
            // Entries at and after the insertion point shift by the new window count. Example:
            // inserting 4 windows at index 1 into counts 2 and 3 with offsets 0 and 2 gives the
            // new entry offset 2 and moves the old second entry to 6.
            for (int later = index; later < entries.size(); later++) {
                SourceEntry laterEntry = (SourceEntry) entries.get(later);
                laterEntry.firstWindowIndex += windowCount;
            }
            entries.add(index, entry);
            this.itemsById.put(entry.uid, entry);
            if (this.attached) {
                attachListeners(entry);
                // With no active periods the entry becomes idle; otherwise its source is disabled
                // right away.
                if (this.entriesByPeriod.isEmpty()) {
                    this.idleItems.add(entry);
                } else {
                    SourceBinding binding = (SourceBinding) this.bindingsByEntry.get(entry);
                    if (binding != null) {
                        binding.source.disable(binding.caller);
                    }
                }
            }
        }
        return buildResult();
    }
}
