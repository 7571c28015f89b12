package app.codec;

import qhs.interfaces.ServerStatus;
import qhs.interfaces.SysObjInvoker;

/**
 * The server's exiting flag and the SysObjInvoker that modules reach each other through.
 */
public class ServerState implements ServerStatus {

    private final SysObjInvoker invoker;
    private volatile boolean exiting;

    public ServerState(final SysObjInvoker invoker) {
        this.invoker = new ForwardingSysObjInvoker(invoker);
    }

    @Override
    public SysObjInvoker getSysObjInvoker() {
        return invoker;
    }

    @Override
    public boolean isServerExiting() {
        return exiting;
    }

    @Override
    public void setExiting() {
        exiting = true;
    }
}
