/*
 * Passes each get call to the ErrorReason given at construction and returns its result unchanged.
 */
package app.codec;

import qhs.interfaces.ErrorReason;

/**
 * Forwarding wrapper for {@link qhs.interfaces.ErrorReason}.
 */
public class ForwardingErrorReason implements ErrorReason {
    private final ErrorReason delegate;

    @Override
    public String get() {
        return delegate.get();
    }

    public ForwardingErrorReason(ErrorReason delegate) {
        this.delegate = delegate;
    }
}
