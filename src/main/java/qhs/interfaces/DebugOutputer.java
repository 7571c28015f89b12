/*
 * Declares a debug sink with paired initialize and finish methods. Each output method takes a long
 * context ID and a message string, with one method per kind of event: requests, responses, sent or
 * received frames, and request or response dynamic table states.
 */
package qhs.interfaces;

public interface DebugOutputer {

	public void outputResponse(long contextID, String message) throws Throwable;

	public void initialize() throws Throwable;

	public void outputReceivedFrame(long contextID, String message) throws Throwable;

	public void outputRequestDynamicTableState(long contextID, String message) throws Throwable;

	public void output(long contextID, String message) throws Throwable;

	public void outputResponseDynamicTableState(long contextID, String message) throws Throwable;

	public void outputSendingFrame(long contextID, String message) throws Throwable;

	public void outputRequest(long contextID, String message) throws Throwable;

	public void finish() throws Throwable;

}
