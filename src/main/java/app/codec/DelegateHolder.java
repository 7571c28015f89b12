/*
 * Holds one Element2 delegate that starts as null; it is read and replaced under the instance lock
 * so a change made on one thread is seen by others.
 */
package app.codec;

import app.codec.api.Element2;
import app.codec.api.ResponseOptions;

public class DelegateHolder implements ResponseOptions {

    private Element2 delegate = null;

    @Override
    public synchronized Element2 getDelegate() {
        return delegate;
    }

    @Override
    public synchronized void setDelegate(Element2 delegate) {
        this.delegate = delegate;
    }
}
