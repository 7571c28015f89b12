/*
 * Declares one WebSocket stream on a Connection, identified by an int. It offers text and binary
 * writes of a whole array or a slice, and a read that reports to a WebSocketListener. It also
 * carries close state, a user object, and invoke with a WebSocketCode.
 */
package qhs.interfaces;

public interface WebSocketStream {

	public void writeText(byte[] buf) throws Throwable;

	public Connection getConnection();

	public void invoke(WebSocketCode code) throws Throwable;

	public void close();

	public void setUserObject(Object userObject);

	/**
	 * @param listener 监听器
	 * @param buf 需要多少缓冲区 就传入多大的数组
	 */
	public void read(WebSocketListener listener, byte[] buf) throws Throwable;

	public void writeBinary(byte[] buf, int offset, int len) throws Throwable;

	public Object getUserObject();

	public void writeText(byte[] buf, int offset, int len) throws Throwable;

	public boolean isClosed();

	public int getStreamIdentifier();

	public void writeBinary(byte[] buf) throws Throwable;

}
