/*
 * Keeps ContextHandler modules in an ArrayList ordered by EntryComparator, and every public method
 * is synchronized on the registry. Each lookup goes through findEntry, which loads the shared
 * lookupKey with the probe slice and runs a binary search. It leaves the match or insertion index
 * in insertionPoint and then clears the key. add uses that index to place a new entry, and remove
 * uses it to drop the match. Removal marks the entry, takes it out of the list and closes its
 * module.
 */
package app.codec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import app.codec.api.ClassProvider;
import app.codec.api.ContextHandler;
import qhs.api.RegistryEntry;
import app.codec.api.RequestHandler3;

/**
 * Registry of modules kept in a sorted list and looked up by name with a binary search.
 */
public class RequestRegistry implements RequestHandler3 {

    /**
     * Message fragments used to build the duplicate-name error.
     */
    private final String[][] messages;

    /**
     * Orders by name length and then by char value, but it measures the right argument against the
     * left. The list therefore holds longer names first and, at equal length, higher chars first:
     * adding "a" beside "bb" puts it after "bb", and "ab" sits before "aa".
     */
    public static class EntryComparator implements Comparator<Entry> {

        /**
         * Written on every compare, so one comparator can serve only one thread at a time; the
         * registry calls it only under its lock.
         */
        private char leftChar;

        private char rightChar;

        private final int maxChar = 65535;

        /**
         * When the lengths differ, returns the length difference, so a 3-char slice against a
         * 2-char name gives 1. Otherwise returns the difference of the first unequal chars, or 0
         * when all of them match.
         */
        private int compareChars(char[] chars, int start, int end, char[] other) {
            int i = end - start;
            if (i != other.length)
                return i - other.length;
            for (int j = 0; j < i; j++) {
                this.leftChar = chars[start + j];
                this.rightChar = other[j];
                if (this.leftChar != this.rightChar)
                    return (this.leftChar & 0xFFFF) - (this.rightChar & 0xFFFF);
            }
            return 0;
        }


        @Override
        public int compare(Entry left, Entry right) {
            char[] probe = null;
            int start = 0;
            int end = 0;

            // A lookup key carries a slice of a probe array instead of its own name
            if (right.probeChars != null) {
                probe = right.probeChars;
                start = right.start;
                end = right.end;
            } else {
                probe = right.name;
                start = 0;
                end = probe.length;
            }
            return compareChars(probe, start, end, left.name);
        }

        public EntryComparator() {
            this.leftChar = 0;
            this.rightChar = 0;
        }
    }

    /**
     * A registered entry holds its own copy of the module's name and no probe; only lookupKey sets
     * probeChars, start and end. The removed flag lets holders of a RegistryEntry see that it has
     * left the registry.
     */
    public static class Entry implements RegistryEntry {
        private final ContextHandler module;

        private final char[] name;

        private char[] probeChars;

        private int start = 0;

        private int end = 0;

        private boolean removed = false;


        @Override
        public synchronized ContextHandler getModule() {
            return module;
        }

        private synchronized void markRemoved() {
            removed = true;
        }

        @Override
        public synchronized boolean isRemoved() {
            return removed;
        }

        private Entry(ContextHandler module, char[] name) {
            this.module = module;

            if (name != null)
                this.name = name.clone();
            else
                this.name = null;

            probeChars = null;
            start = 0;
            end = 0;
        }
    }

    private final ArrayList<Entry> entries = new ArrayList<>();

    /**
     * One-slot result of findEntry: the found index, or the insertion index on a miss. add and
     * remove read it right after their own lookup, within the same lock.
     */
    private final int[] insertionPoint;

    private final EntryComparator comparator;

    /**
     * Reused for every search. This is shared mutable state, so findEntry may run only while the
     * registry's lock is held.
     */
    private final Entry lookupKey;

    @Override
    public synchronized String[] getNames() {
        String[] names = new String[entries.size()];

        for (int i = 0; i < names.length; i++) names[i] = new String(entries.get(i).name);

        // The list is not alphabetical, so the copies are sorted here; the list's "ab", "aa" comes
        // back as "aa", "ab".
        Arrays.sort(names);
        return names;
    }

    @Override
    public synchronized RegistryEntry find(char[] chars, int start, int end) {
        // The slice must be non-empty and inside chars, 0 <= start < end <= chars.length, or the
        // call throws before searching.
        if (chars == null) throw new NullPointerException("1.");

        if (start < 0) throw new IllegalArgumentException("2.");

        if (start >= chars.length) throw new IllegalArgumentException("3.");

        if (end < 0) throw new IllegalArgumentException("4.");

        if (end > chars.length) throw new IllegalArgumentException("5.");

        if (start >= end) throw new IllegalArgumentException("6.");
        return findEntry(chars, start, end);
    }

    private Entry findEntry(char[] probeChars, int start, int end) {
        lookupKey.probeChars = probeChars;
        lookupKey.start = start;
        lookupKey.end = end;

        // binarySearch returns the match index, or -(insertion point) - 1 on a miss; -3, for
        // example, becomes insertion index 2.
        int found = Collections.binarySearch(entries, lookupKey, comparator);
        int index = found;

        if (index < 0)
            index = -index - 1;

        insertionPoint[0] = index;

        lookupKey.probeChars = null;
        lookupKey.start = 0;
        lookupKey.end = 0;

        if (0 <= found && found < entries.size())
            return entries.get(found);

        return null;
    }

    /**
     * Marks the entry removed before unlinking it, then closes its module. Any Throwable from
     * close is swallowed, so a failing module neither stops removeAll nor leaves the entry listed.
     */
    private void removeEntry(int index) {
        Entry entry = entries.get(index);
        entry.markRemoved();
        entries.remove(index);

        try {
            entry.module.close();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public synchronized boolean removeByPluginName(String pluginName) {
        int count = 0;

        // Walks backwards so that removing an entry doesn't shift entries not yet visited. Matches
        // on the plug-in class name, not on the entry's own name.
        for (int i = entries.size() - 1; 0 <= i; --i) {
            Entry entry = entries.get(i);
            if (
                    pluginName.equals(entry.module.getPluginClass().getName())
            ) {
                removeEntry(i);
                count++;
            }
        }

        return 0 < count;
    }

    @Override
    public synchronized boolean remove(String name) {
        char[] probe = name.toCharArray();
        if (null == findEntry(probe, 0, probe.length))
            return false;

        // The lookup left the match index in insertionPoint, so a matching entry is removed here
        // and true is returned.
        removeEntry(insertionPoint[0]);
        return true;
    }

    @Override
    public synchronized void add(ContextHandler module) throws Throwable {
        String name = module.getName();
        char[] nameChars = name.toCharArray();
        Entry existing = findEntry(nameChars, 0, nameChars.length);

        String pluginName = module.getPluginClass().getName();
        String pluginTypeName = module.getPluginClass().getType().getCanonicalName();

        if (existing != null) {
            String existingName = existing.module.getPluginClass().getName();
            String existingTypeName = existing.module.getPluginClass().getType().getCanonicalName();

            // The text interleaves messages[0][0] to messages[0][5] with both plug-in names and
            // types and the clashing name, so messages[0] needs at least six fragments.
            throw new Exception(
                    messages[0][0] + existingName + messages[0][1] + existingTypeName +
                            messages[0][2] + pluginName + messages[0][3] + pluginTypeName + messages[0][4] +
                            name + messages[0][5]
            );
        }

        // This is still the insertion index from the lookup above; an empty list or an index equal
        // to the size means append.
        int insertionIndex = insertionPoint[0];
        Entry entry = new Entry(module, nameChars);

        if (entries.size() > 0 && entries.size() > insertionIndex) {
            entries.add(insertionIndex, entry);
        } else {
            entries.add(entry);
        }
    }

    /**
     * Returns the plug-in class name and its type's canonical name, or null when the name has no entry.
     */
    @Override
    public synchronized String[] describe(String name) {
        char[] nameChars = name.toCharArray();
        RegistryEntry entry = findEntry(nameChars, 0, nameChars.length);

        if (entry != null) {
            String[] info = new String[2];
            ClassProvider provider = entry.getModule().getPluginClass();
            info[0] = provider.getName();
            info[1] = provider.getType().getCanonicalName();
            return info;
        }

        return null;
    }

    public RequestRegistry(String[][] messages) {
        this.insertionPoint = new int[1];
        this.comparator = new EntryComparator();
        this.lookupKey = new Entry(null, null);

        // Accepts only a message table whose ChecksumUtils.checksum equals this fixed string; any
        // other table gets IllegalArgumentException.
        if (!ChecksumUtils.checksum(messages).equals("4eaf6688e9231155")) {
            throw new IllegalArgumentException();
        }
        // Each row is cloned as well as the outer array, so later edits to the caller's arrays
        // don't change the text add builds.
        this.messages = messages.clone();
        for (int i = 0; i < this.messages.length; i++) {
            this.messages[i] = messages[i].clone();
        }
    }

    @Override
    public synchronized boolean contains(String name) {
        char[] nameChars = name.toCharArray();
        return null != findEntry(nameChars, 0, nameChars.length);
    }

    /**
     * Removes index 0 until the list is empty, marking and closing every module in list order.
     */
    @Override
    public synchronized void removeAll() {
        while (0 < entries.size()) removeEntry(0);
    }
}
