package app.codec.api;

import qhs.interfaces.ServerStatus;

public interface ServerLifecycle {

	/**
	 * Only open declares a Throwable; close and pollShutdown declare none.
	 */
	public void open() throws Throwable;

	public void close();

	public boolean pollShutdown();

	public void setStatus(ServerStatus status);

}
