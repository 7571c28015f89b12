/*
 * Shared integer status codes: zero means success, and each negative constant marks a distinct
 * outcome such as failure, end of input, pending, overflow, rejection or the reset state.
 */
package app.codec;

public abstract class ParseStatus {
	public static final int STATUS_OK = 0;

    //失败
	public static final int STATUS_FAILED = -1;
	
	public static final int STATUS_EOF = -2;

	public static final int STATUS_PENDING = -3; 

	//已经关闭
	public static final int STATUS_CLOSED = -4;

	public static final int STATUS_ABORTED = -5;

	//错误数据
	public static final int STATUS_MALFORMED = -6;
	
	//数据溢出
	public static final int STATUS_OVERFLOW = -7;

	public static final int STATUS_BUSY = -8;

	public static final int STATUS_REJECTED = -9;

	//初始态
	public static final int STATUS_RESET = -10;

}
