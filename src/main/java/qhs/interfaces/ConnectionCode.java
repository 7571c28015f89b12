/*
 * Declares a single callback that receives a Connection and may throw any Throwable.
 */
package qhs.interfaces;

public interface ConnectionCode {

	public abstract void invoke(Connection connection) throws Throwable;

}
