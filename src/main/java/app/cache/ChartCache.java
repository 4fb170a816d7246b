/*
 * Keeps chart cache entries in a two-level map from code to key to MemoHolder, plus a separate map
 * of counters by integer id. getOrCreateEntry creates or replaces entries, touchEntry attaches a
 * fresh result, getEntry reads them, and removeSubscriber drops a subscriber's items and then
 * deletes the key, and the code once its inner map is empty. Inner maps are plain HashMaps held in
 * a ConcurrentHashMap, so only the outer level is a concurrent map.
 */
package app.cache;

import app.callback.ResultCallback;
import app.chart2.ItemDividerDecoration;
import app.model2.BaseCounter;
import app.model2.FlaggedValue;
import app.model2.MemoHolder;
import app.model2.ProcessorConfig;
import app.model2.ResultHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class ChartCache extends ResultCallback {
    public final ConcurrentHashMap<String, Map<String, MemoHolder>> entriesByCode = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Integer, BaseCounter> subscribersById = new ConcurrentHashMap<>();
    public int counter = 0;

    @Override
    public final void onResult(ProcessorConfig summary) {
    }

    /**
     * Returns 0 when no entry exists; otherwise rebuilds the item list without items whose value
     * is the same object as subscriber, then counts remaining items whose flag is false. Example:
     * items A(false), B(true), S(false) with S removed leave A and B and return 1.
     */
    public final int removeSubscriber(String code, String key, ItemDividerDecoration subscriber) {
        BaseCounter cacheEntry = getEntry(code, key);
        int caleInfoCount = 0;
        if (null == cacheEntry) {
            return 0;
        }
        // Filtering into a separate list first avoids removing from the list while iterating over
        // it.
        ArrayList<FlaggedValue> newItems = new ArrayList<>();
        for (FlaggedValue item : (List<FlaggedValue>) cacheEntry.getItems()) {
            if (item.getValue() == subscriber) {
                continue;
            }
            newItems.add(item);
        }
        cacheEntry.getItems().clear();
        cacheEntry.getItems().addAll(newItems);
        cacheEntry.getItems().size();
        for (FlaggedValue item : (List<FlaggedValue>) cacheEntry.getItems()) {
            if (!item.isFlag()) {
                caleInfoCount++;
            }
        }
        // An emptied entry is removed, and the code goes too once it has no keys, so containsKey
        // checks elsewhere treat both as absent.
        if (cacheEntry.getItems().size() == 0) {
            if (entriesByCode.containsKey(code)) {
                Map<String, MemoHolder> piCodePageMap = entriesByCode.get(code);
                if (piCodePageMap.containsKey(key)) {
                    MemoHolder calendarDef = piCodePageMap.get(key);
                    piCodePageMap.remove(key);
                }
            }
            if (entriesByCode.get(code) != null && entriesByCode.get(code).size() == 0) {
                entriesByCode.remove(code);
            }
        }
        return caleInfoCount;
    }

    /**
     * Collects the values of the counter's items in order; an unknown id yields an empty list
     * rather than null.
     */
    public final List<ItemDividerDecoration> getSubscribersById(int counterId) {
        ArrayList<ItemDividerDecoration> results = new ArrayList<>();
        if (subscribersById.containsKey(counterId)) {
            BaseCounter counter = subscribersById.get(counterId);
            Objects.requireNonNull(counter);
            for (FlaggedValue item : (List<FlaggedValue>) counter.getItems()) {
                results.add(item.getValue());
            }
        }
        return results;
    }

    /**
     * Returns null when either the code or the key is missing.
     */
    public final MemoHolder getEntry(String code, String key) {
        if (entriesByCode.containsKey(code)) {
            Map<String, MemoHolder> piCodePageMap = entriesByCode.get(code);
            if (piCodePageMap.containsKey(key)) {
                return piCodePageMap.get(key);
            }
        }
        return null;
    }

    /**
     * Always builds a new MemoHolder carrying result, with its memo set to code, and puts it under
     * key, replacing any entry already there; computeIfAbsent creates the inner map the first time
     * a code is seen.
     */
    public final MemoHolder getOrCreateEntry(String code, String key, ResultHolder result) {
        entriesByCode.computeIfAbsent(code, k -> new HashMap<>());
        MemoHolder data = new MemoHolder(null, result);
        data.setMemo(code);
        if (entriesByCode.get(code) != null) {
            Map<String, MemoHolder> piCodePageMap = entriesByCode.get(code);
            Objects.requireNonNull(piCodePageMap).put(key, data);
        }
        Map<String, MemoHolder> code2Key2cacheEntry = entriesByCode.get(code);
        Objects.requireNonNull(code2Key2cacheEntry);
        return code2Key2cacheEntry.get(key);
    }

    /**
     * Only when both code and key exist does it stamp result with the current time in milliseconds
     * and attach it to the entry; otherwise it returns null and leaves result untouched.
     */
    public final MemoHolder touchEntry(String code, String key, ResultHolder result) {
        MemoHolder Entry = null;
        if (entriesByCode.containsKey(code)) {
            Map<String, MemoHolder> piCodePageMap = entriesByCode.get(code);
            Objects.requireNonNull(piCodePageMap);
            if (piCodePageMap.containsKey(key)) {
                Map<String, MemoHolder> code2Key2cacheEntry = entriesByCode.get(code);
                Objects.requireNonNull(code2Key2cacheEntry);
                Entry = code2Key2cacheEntry.get(key);
                result.setTimestamp(new Date().getTime());
                if (Entry != null) {
                    Entry.setResult(result);
                }
            }
        }
        return Entry;
    }
}
