/*
 * Integer result codes returned by the encoder: OK is 0 and each failure code is a distinct
 * negative value.
 */
package app.codec;

public class ErrorCodes2
{
	public ErrorCodes2()
	{
	}
	
	public final static int ERR_FAILED = -1;
	
	public final static int OK = 0;
	
	/**
	 * 参数无效。
	 */
	public final static int ERR_INVALID_ARGS = -2;
	
	/**
	 * 输出缓冲区空间不足。
	 */
	public final static int ERR_BUFFER_FULL = -3;
	
	public final static int ERR_UNSUPPORTED = -4;
}
