/*
 * A tree node keyed by a non-empty char array name, with children held in an array sorted first by
 * name length and then by character values. insert keeps that order with a linear scan, while
 * findRange and find rely on it for a binary search. remove and clear detach children after
 * recursively emptying their subtrees, and toString renders the tree as nested tags. Instance
 * methods are synchronized on the receiving node, and each node can also hold one arbitrary
 * attachment. Static counters record constructor calls and finalizations, each wrapping to zero at
 * 2^60.
 */
package app.codec;

public class NameTree {
    private static long createdCount;
    private static long finalizedCount;
    /**
     * Both counters are taken modulo 2^60, so after 2^60 minus 1 the next increment gives 0, and
     * the counters never go negative.
     */
    private static final long COUNTER_MODULUS;

    private final char[] name;
    /**
     * Null means no children. The methods shown never leave a zero-length array: insert starts
     * with length 1, and remove and clear reset to null once the last child goes.
     */
    private NameTree[] children;
    /**
     * Characters are masked to their 16-bit value before subtraction in every ordering comparison.
     */
    private final int charMask;
    private Object attachment;

    static {
        createdCount = 0;
        finalizedCount = 0;
    }

    static {
        COUNTER_MODULUS = 1L << 60;
    }

    {
        charMask = 0xFFFF;
        attachment = null;
        children = null;
    }

    private static synchronized void incrementCreatedCount() {
        ++createdCount;
        createdCount %= COUNTER_MODULUS;
    }

    public static synchronized long getCreatedCount() {
        return createdCount;
    }

    private static synchronized void incrementFinalizedCount() {
        ++finalizedCount;
        finalizedCount %= COUNTER_MODULUS;
    }

    public static synchronized long getFinalizedCount() {
        return finalizedCount;
    }

    @Override
    protected void finalize() {
        incrementFinalizedCount();
    }

    public NameTree(char[] name) {
        // The counter is incremented before the argument checks, so constructors that then throw
        // are counted too.
        incrementCreatedCount();
        if (name == null) {
            throw new NullPointerException("name == null");
        }
        if (name.length == 0) {
            throw new IllegalArgumentException("name.length == 0");
        }
        // The array is cloned, so later changes to the caller's array cannot disturb the sorted
        // position of this node.
        this.name = name.clone();
    }

    public synchronized char[] getName() {
        return name.clone();
    }

    public synchronized void setAttachment(Object attachment) {
        this.attachment = attachment;
    }

    public synchronized Object getAttachment() {
        return attachment;
    }

    public synchronized NameTree[] getChildren() {
        // Only the array is copied; the child nodes themselves are shared with the tree.
        return (children == null) ? null : children.clone();
    }

    /**
     * Only name[startIndex, endIndex) is compared. For example, with children [ab, ba, abc],
     * searching "abc" first probes "ba": the length difference is 1, so the search moves right and
     * then matches "abc" at index 2.
     */
    public synchronized NameTree findRange(char[] name, int startIndex, int endIndex) {
        if (name == null) {
            throw new NullPointerException("name == null");
        }
        if (name.length == 0) {
            throw new IllegalArgumentException("name.length == 0");
        }
        if (startIndex < 0) {
            throw new IllegalArgumentException("startIndex < 0");
        }
        if (endIndex <= startIndex) {
            throw new IllegalArgumentException("endIndex <= startIndex");
        }
        if (name.length < endIndex) {
            throw new IllegalArgumentException("name.length < endIndex");
        }
        if (children == null) {
            return null;
        }
        // binary search: children are ordered by name length, then by character values
        int length = endIndex - startIndex;
        int mid = 0;
        int result = 0;
        int left = 0;
        int right = children.length - 1;
        while (left <= right) {
            mid = (left + right) / 2;
            final char[] childName = children[mid].name;
            result = length - childName.length;
            if (result == 0) {
                for (int i = 0; i < length; ++i) {
                    result = (name[startIndex + i] & charMask) - (childName[i] & charMask);
                    if (result != 0) {
                        break;
                    }
                }
            }
            if (result > 0) {
                left = mid + 1;
            }
            else if (result < 0) {
                right = mid - 1;
            }
            else {
                return children[mid];
            }
        }
        return null;
    }

    public synchronized NameTree find(char[] name) {
        if (name == null) {
            throw new NullPointerException("name == null");
        }
        // The null check comes first so that name.length can be read safely; findRange still
        // rejects an empty name.
        return findRange(name, 0, name.length);
    }

    public synchronized NameTree insert(char[] name) throws Exception {
        if (name == null) {
            throw new NullPointerException("name == null");
        }
        if (name.length == 0) {
            throw new IllegalArgumentException("name.length == 0");
        }
        // The first child needs no ordering work and gets a one-slot array.
        if (children == null) {
            children = new NameTree[1];
            return children[0] = new NameTree(name);
        }
        int i = 0;
        while (i < children.length) {
            final char[] childName = children[i].name;
            int result = 0;
            if (name.length == childName.length) {
                for (int j = 0; ; ++j) {
                    if (j >= childName.length) {
                        throw new Exception("node exists");
                    }
                    result = (name[j] & charMask) - (childName[j] & charMask);
                    if (result != 0) {
                        break;
                    }
                }
            }
            // keep children sorted by name length, then by character values
            if (name.length >= childName.length && result >= 0) {
                ++i;
                continue;
            }
            NameTree[] grown = new NameTree[children.length + 1];
            // k indexes the new array and l the old one. The new node fills slot i without
            // advancing l, and it is always placed, because i is less than children.length.
            for (int k = 0, l = 0; l < children.length; ) {
                if (k == i) {
                    grown[k++] = new NameTree(name);
                }
                else {
                    grown[k++] = children[l++];
                }
            }
            children = grown;
            return children[i];
        }
        // No child sorts after the new name, so it is appended at the end.
        NameTree[] grown = new NameTree[children.length + 1];
        for (int k = 0; k < children.length; ++k) {
            grown[k] = children[k];
        }
        children = grown;
        return children[children.length - 1] = new NameTree(name);
    }

    /**
     * Grandchildren are detached as well, so a node reference obtained earlier, for example from
     * insert, loses its children too.
     */
    public synchronized void clear() {
        if (children != null) {
            for (int i = 0; i < children.length; ++i) {
                clearSubtree(children[i]);
                children[i] = null;
            }
            children = null;
        }
    }

    private synchronized void clearSubtree(NameTree tree) {
        if (tree.children == null) {
            return;
        }
        for (int i = 0; i < tree.children.length; ++i) {
            clearSubtree(tree.children[i]);
            tree.children[i] = null;
        }
        tree.children = null;
    }

    /**
     * Only direct children are searched, in a linear scan comparing raw characters. A name found
     * deeper in the tree returns false.
     */
    public synchronized boolean remove(char[] name) {
        if (name == null) {
            throw new NullPointerException("name == null");
        }
        if (name.length == 0) {
            throw new IllegalArgumentException("name.length == 0");
        }
        if (children == null) {
            return false;
        }
        int childIndex = 0;
        boolean match = false;
        for (int i = 0; i < children.length; ++i) {
            final NameTree node = children[i];
            if (name.length != node.name.length) {
                continue;
            }
            for (int j = 0; j < name.length; ++j) {
                if (name[j] != node.name[j]) {
                    match = false;
                    break;
                }
                match = true;
            }
            if (match) {
                childIndex = i;
                break;
            }
        }
        if (!match) {
            return false;
        }
        // The removed child's subtree is emptied before the child is dropped.
        clearSubtree(children[childIndex]);
        if (children.length == 1) {
            children[0] = null;
            children = null;
            return true;
        }
        // The array is rebuilt without childIndex, keeping the remaining order so that the binary
        // search in findRange stays valid.
        NameTree[] other = new NameTree[children.length - 1];
        for (int j = 0, l = 0; j < children.length; ++j) {
            if (j != childIndex) {
                other[l++] = children[j];
            }
        }
        children = other;
        return true;
    }

    private synchronized String indent(int depth) {
        String result = new String();
        // Each level adds three spaces; for example, depth 2 gives six.
        for (int i = 0; i < depth * 3; ++i) {
            result += " ";
        }
        return result;
    }

    /**
     * Writes an opening tag, the children one level deeper, then a closing tag, each ending in
     * CRLF. For example, node "a" with child "b" at depth 0 gives "<a>", "   <b>", "   </b>",
     * "</a>".
     */
    private synchronized void appendTree(StringBuilder builder, NameTree tree, int depth) {
        final String indent = indent(depth);
        builder.append(indent + "<" + new String(tree.name));
        builder.append(">\r\n");
        if (tree.children != null) {
            for (int i = 0; i < tree.children.length; ++i) {
                appendTree(builder, tree.children[i], depth + 1);
            }
        }
        builder.append(indent + "</" + new String(tree.name) + ">\r\n");
    }

    @Override
    public synchronized String toString() {
        return toString(0);
    }

    /**
     * depth sets the indentation of this node's own tags; its children start one level deeper.
     */
    public synchronized String toString(int depth) {
        StringBuilder builder = new StringBuilder();
        appendTree(builder, this, depth);
        try {
            return builder.toString();
        }
        finally {
            // The returned string has already been built when finally runs, so emptying the
            // builder does not change it.
            builder.setLength(0);
        }
    }
}
