/*
 * Closes the connection attached to an element. handle marks the ConnectionContext closed, flushes
 * and then resets its sender, adds the pending item to that item's own queue, and clears the
 * element's callback and listener before logging a warning. Every public method locks on this
 * instance.
 */
package app.codec;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import app.codec.api.Logger;
import app.codec.api.Element2;
import app.codec.api.PacketWriter;

/**
 * 关闭网络连接。
 */

public class ConnectionCloser implements PacketWriter 
{
	/**
	 * 关闭连接上下文，释放其挂起项，并清除回调与监听器。
	 */
	@Override
	public synchronized void handle(Element2 element)
		throws Throwable 
	{
		ConnectionContext connectionContext = (ConnectionContext)(element.getAttachment());
		connectionContext.markClosed();
		connectionContext.sender.flushOutput();
		connectionContext.sender.resetState();
		connectionContext.pending.getQueue().addFrame(connectionContext.pending);
		element.setCallback(null);
		element.setListener(null);
		// The closing warning is logged only when the logger has a sink; logError logs without
		// this check.
		if(logger.getSink() != null)
		{
			logger.logWarn(Thread.currentThread().getId(), "关闭网络连接。");

		}
	}
	
	private static void ensureReady()
	{
	}
	
	public synchronized void logError(String text, Throwable throwable)
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		PrintStream printStream = new PrintStream(stream);
		// The stack trace is printed into an in-memory buffer so it can be appended to text and
		// sent as one warning.
		throwable.printStackTrace(printStream);
		logger.logWarn(Thread.currentThread().getId(), text + stream.toString());
		printStream.close();
	}
	
	public ConnectionCloser(Logger logger)
	{
		this.logger = logger;
	}

	public synchronized Logger getLogger()
	{
		return logger;
	}

	private final Logger logger;
}
