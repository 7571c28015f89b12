/*
 * Holds negative status codes for read results: error, not ready.
 */
package app.codec;

public class ReadStatus
{

    /**
     * 读取出错
     */
    public final static int READ_ERROR = -2;
    /**
     * 尚未准备好
     */
    public final static int NOT_READY = -1;
}
