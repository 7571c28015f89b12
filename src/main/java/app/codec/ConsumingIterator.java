/*
 * Walks an iterator set through setIterator and removes each element from the underlying
 * collection as takeNext returns it; setIterator must be called before hasMore or takeNext.
 */
package app.codec;

import java.util.Iterator;

public class ConsumingIterator<E> {

    private Iterator<E> iterator = null;

    public void setIterator(Iterator<E> iterator) {
        this.iterator = iterator;
    }

    public boolean hasMore() {
        return iterator.hasNext();
    }

    public E takeNext() {
        try {
            return iterator.next();
        } finally {
            iterator.remove();
        }
    }
}
