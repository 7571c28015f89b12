/*
 * Wraps another PacketWriter so that calls to handle through this wrapper run one at a time,
 * locked on the wrapper, before the element is passed on.
 */
package app.codec;

import app.codec.api.Element2;
import app.codec.api.PacketWriter;

public class SynchronizedHandler implements PacketWriter{
    
    private final PacketWriter delegate;
    
    @Override
    public synchronized void handle(Element2 element) throws Throwable {
        // Anything the delegate throws propagates unchanged, and the lock is released on return.
        delegate.handle(element);
    }

    public SynchronizedHandler(PacketWriter delegate){
        this.delegate = delegate;
    }
}
