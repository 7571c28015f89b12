/*
 * Declares a list of long IDs and a string-returning call chosen by ID, method name, parameter and
 * received message.
 */
package qhs.interfaces;

public interface SysObjInvoker {

	public abstract long[] getIDs();

	public abstract String invoke(long id, String methodName, String parameter, String receivedMsg) throws
		Throwable;

}
