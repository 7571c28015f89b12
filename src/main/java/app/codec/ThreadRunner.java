package app.codec;

import qhs.interfaces.ServerStatus;
import app.codec.api.HeaderWriter;
import app.codec.api.RequestRouter;
import app.codec.api.WorkerState;
import app.codec.api.WorkerThread2;
import app.codec.api.ConnectionAcceptor;

/**
  Thread dispatcher that accepts and routes connections.
 */
public class ThreadRunner implements RequestRouter
{
    /**
      Time to wait for thread to join.
     */
    public static final long JOIN_TIMEOUT_MS = 50;
    private ServerStatus serverStatus;
    private ConnectionAcceptor acceptor;
    private final String[] args;
    private WorkerState workerState;

    /**
     Creates Thread dispatcher.
     @param args strings checked against a checksum
     */
    public ThreadRunner(final String[] args)
    {
        // args must match a fixed checksum or construction fails; the clone keeps later changes by
        // the caller out of args[0].
        if (!ChecksumUtils.checksum(args).equals("f8ef9e0eec5ac209"))
        {
            throw new IllegalArgumentException();
        }

        this.args = args.clone();
    }

    @Override
    public void removeRoute(final WorkerThread2 thread)
    {
    }

    /**
      Creates thread.
      @return thread
     */
    public WorkerThread2 createThread()
    {
        // Uses the fields set by configure, so a call before configure passes nulls to the thread.
        return new AcceptThread(this.serverStatus, this.acceptor, this.workerState);
    }

    @Override
    public WorkerThread2 startThread(final HeaderWriter sink)
    {
        WorkerThread2 thread = createThread();

        try
        {
            thread.start();

            // Spins until the started thread's current task is no longer idle, so the caller
            // only gets a running worker.
            while (thread.getCurrentTask().isIdle())
            {
                Thread.yield();
            }
        }
        catch (final Throwable e)
        {
        	// Any failure during start marks the server as exiting, hands args[0] to the sink
        	// if one was given, and makes this method return null.
        	this.serverStatus.setExiting();

            if (sink != null)
            {
                sink.showError(this.args[0]);
            }

            thread = null;
        }

        return thread;
    }

    @Override
    public void stopThread(final WorkerThread2 workerThread)
    {
        if (workerThread != null)
        {
            // Cancel, interrupt and a 50 ms join repeat until the thread has ended, and errors
            // from join are ignored, so this returns only once the thread is dead.
            while (workerThread.isAlive())
            {
                workerThread.getCurrentTask().cancel();
                workerThread.interrupt();

                try
                {
                    workerThread.join(JOIN_TIMEOUT_MS);
                }
                catch (final Exception e)
                {
                }
            }
        }
    }

    @Override
    public void configure(final ServerStatus serverStatus, final WorkerState workerState,
            final ConnectionAcceptor connectionAcceptor)
    {
        this.serverStatus = serverStatus;
        this.workerState = workerState;
        this.acceptor = connectionAcceptor;
    }
}
