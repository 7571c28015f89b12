package qhs.interfaces;

public interface ErrorResponseCreater {
	public abstract String update(String cmd) throws Throwable;

	/**
	 * Writes the error response for the reason through context.getResponse().
	 */
	public abstract void invoke(ThreadContext context, Connection connection, ErrorReason reason) throws Throwable;
}
