/*
 * Passes each call unchanged to the SysObjInvoker given at construction, holding this wrapper's
 * lock, so invoke and getIDs calls through one wrapper never run at the same time.
 */
package app.codec;

import qhs.interfaces.SysObjInvoker;

public class ForwardingSysObjInvoker implements SysObjInvoker
{
    private final SysObjInvoker delegate;

    @Override
    public synchronized String invoke( long id, String methodName, String parameter, String receivedMsg )
            throws Throwable
    {
        // Anything the delegate throws reaches the caller unchanged.
        return this.delegate.invoke( id, methodName, parameter, receivedMsg );
    }

    @Override
    public synchronized long[] getIDs()
    {
        return this.delegate.getIDs();
    }

    public ForwardingSysObjInvoker( SysObjInvoker delegate )
    { this.delegate = delegate; }
}
