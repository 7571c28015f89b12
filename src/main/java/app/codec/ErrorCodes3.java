/*
 * Holds integer codes: zero for success and three negative values, -1000, -1100 and -1200.
 */
package app.codec;

public class ErrorCodes3 {
    
    public static final int SUCCESS = 0;
    
    public static final int ERROR_CODE_1000 = -1000;
    
    public static final int ERROR_CODE_1200 = -1200;
    
    public static final int ERROR_CODE_1100 = -1100;
}
