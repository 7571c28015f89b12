/*
 * Adapts the DebugOutputApi calls onto an instance of a class supplied by a ClassProvider, which
 * must implement DebugOutputer. The constructor checks that class and creates it once. Each later
 * call is forwarded to the matching method of that instance: log methods go to the output methods,
 * startDebug goes to initialize and finish goes to finish. All public methods are synchronized on
 * the wrapper, so calls from several threads reach the instance one at a time.
 */
package app.codec;

import qhs.interfaces.DebugOutputer;
import app.codec.api.ClassProvider;
import qhs.api.DebugOutputApi;

public class DebugOutputWrapper implements DebugOutputApi
{
	private final ClassProvider provider;

	@Override
	public synchronized void finish() throws Throwable 
	{
		delegate.finish();
	}
	@Override
	public synchronized void logSendingFrame(long contextId, String message) throws Throwable
	{
		delegate.outputSendingFrame(contextId, message);
	}

	@Override
	public synchronized void log(long contextId, String message) throws Throwable
	{
		delegate.output(contextId, message);
	}

	@Override
	public synchronized void logRequest(long contextId, String request) throws Throwable
	{
		delegate.outputRequest(contextId, request);
	}

	@Override
	public synchronized void logRequestDynamicTableState(long contextId, String state) throws Throwable
	{
		delegate.outputRequestDynamicTableState(contextId, state);
	}

	@Override
	public synchronized void logReceivedFrame(long contextId, String message) throws Throwable 
	{
		delegate.outputReceivedFrame(contextId, message);
	}

	@Override
	public synchronized void startDebug() throws Throwable
	{
		delegate.initialize();
	}

	// Check if interface DebugOutputer is present on class or super class or implemented interfaces, self recursive
	private boolean hasDebugOutputerInterface(Class clas)
	{
		// Direct interfaces are tested first, and each is searched recursively, so an interface
		// that extends DebugOutputer also counts.
		Class[] interfaces = clas.getInterfaces();
		if (interfaces != null)
		{
			for (Class interfas : interfaces)
			{
				if (interfas == DebugOutputer.class)
					return true;
				else 
				{
					if (hasDebugOutputerInterface(interfas))
						return true;
				}
			}
		}
		// The superclass chain is walked next; getSuperclass returns null for Object and for
		// interfaces, which ends the recursion.
		Class superClass = clas.getSuperclass();
		if (superClass != null)
		{
			if (hasDebugOutputerInterface(superClass))
				return true;
		}
		return false;
	}

	@Override
	public synchronized void logResponseDynamicTableState(long contextId, String state) throws Throwable
	{
		delegate.outputResponseDynamicTableState(contextId, state);
	}

	/**
	 * The message table must hash to a fixed value or IllegalArgumentException is thrown. Row 0
	 * gives three pieces placed around the provider name and class name, and rows 1 to 3 give the
	 * ending for each kind of rejection.
	 */
	public DebugOutputWrapper(String[][] error, ClassProvider provider) throws Throwable 
	{
		if (!ChecksumUtils.hash(error).equals("5359ed1f5ff005c4"))
			throw new IllegalArgumentException();
		
		Class type = provider.getType();
		String errmsg = error[0][0] + provider.getName() + error[0][1] + type.getName() + error[0][2];
		// Any class with an enclosing class, such as a nested or inner class, is rejected.
		if (type.getEnclosingClass() != null)
			throw new Exception(errmsg + error[1][0]);
		try 
		{
			// Only a public no-argument constructor is found here; if there is none, the exception
			// is replaced with the table's message.
			type.getConstructor();
		}
		catch (Exception ex)
		{
			throw new Exception(errmsg + error[2][0]);
		}
	
		if (!hasDebugOutputerInterface(type))
			throw new Exception(errmsg + error[3][0]);		
	
		// The cast holds because of the interface check just above.
		delegate = (DebugOutputer) type.newInstance();
		this.provider = provider;
	}
	@Override
	public synchronized void logResponse(long contextId, String response) throws Throwable 
	{
		delegate.outputResponse(contextId, response);
	}
	private final DebugOutputer delegate;
	@Override
	public synchronized ClassProvider getProvider() 
	{		
		return provider;
	}
}
