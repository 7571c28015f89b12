package app.codec.api;

import qhs.interfaces.ServerStatus;

public interface ServerLifecycle {

	/**
	 * Only execute declares a Throwable; shutdown and isRunning declare none.
	 */
	public void execute() throws Throwable;

	public void shutdown();

	public boolean isRunning();

	public void setStatus(ServerStatus status);

}
