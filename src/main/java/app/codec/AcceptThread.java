/*
 * Runs a thread that accepts network connections until the server reports it is exiting. run names
 * the thread, signals the WorkerState listener, and calls ConnectionAcceptor.acceptConnection in a
 * loop. The listener is reset on every way out of run. The constructor stores the status, acceptor
 * and listener that run later reads.
 */
package app.codec;

import qhs.interfaces.ServerStatus;
import app.codec.api.WorkerState;
import app.codec.api.WorkerThread2;
import app.codec.api.ConnectionAcceptor;

/**
 * This {@code class} implements an {@linkplain Thread} to accept network
 * connections.
 *
 */
public class AcceptThread extends Thread implements WorkerThread2
{
 
    // instance data
    // =============
       
    private ServerStatus serverStatus;
    private WorkerState listener;
    private ConnectionAcceptor acceptor;
    
    // thread processing
    // =================
    
    @Override
    public void run()
    {

        // The name is set from inside run, so it applies only once the thread has started.
        Thread.currentThread().setName("qhs-accept");
        // The listener is told before the first accept, so its start signal comes before any
        // connection is handled.
        this.listener.markStarted();

        // Any Throwable from the loop, including an Error, ends the thread without being rethrown,
        // and the finally block still resets the listener.
        try
        {

            // The exit flag is checked only between accepts, so a shutdown is seen only after
            // acceptConnection returns or throws.
            while (
                !this.serverStatus.isServerExiting())
            {

                this.acceptor.acceptConnection();

            } // while
            
        } // try
        catch (Throwable e)
        {

            // exit thread
            // ===========
            return;
            
        } // catch
        finally
        {

            // Runs after a normal loop exit and after the catch returns, so the listener is reset
            // on both paths.
            this.listener.reset();
            
        } // finally
        
    } // method
    
    /**
     * Returns the same listener that run marks started and resets.
     */
    @Override
    public WorkerState getCurrentTask()
    {

        // return result
        // =============
        return this.listener;

    } // method

    
    public ServerStatus getServerStatus()
    {
        return serverStatus;
    } // method

    
    
    /** Create {@linkplain AcceptThread} object.
     * 
     */
    public AcceptThread(
        final ServerStatus p_serverStatus, 
        final ConnectionAcceptor p_acceptor, 
        final WorkerState p_listener)
    {
        super();

        // save input parameters
        // =====================
        
        this.serverStatus = p_serverStatus;

        this.acceptor = p_acceptor;
        this.listener = p_listener;

    } // method

    

    public ConnectionAcceptor getAcceptor()
    {
        return acceptor;
    }
    
} // class
