/*
 * Declares server-wide state: the SysObjInvoker, plus an exiting flag with a setter and a query.
 */
package qhs.interfaces;

public interface ServerStatus {

	public abstract SysObjInvoker getSysObjInvoker();

	public abstract boolean isServerExiting();

	public abstract void setExiting();

}
