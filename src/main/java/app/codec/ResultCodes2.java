/*
 * Holds integer result constants: zero for success and six negative values running from -1 to -6.
 */
package app.codec;

public class ResultCodes2 {
    
    public static final int RESULT_MINUS_6 = -6;
    
    public static final int RESULT_MINUS_5 = -5;
    
    public static final int RESULT_MINUS_4 = -4;
    
    public static final int RESULT_MINUS_3 = -3;
    
    public static final int RESULT_MINUS_2 = -2;
    
    public static final int RESULT_MINUS_1 = -1;
    
    public static final int RESULT_OK = 0;
}
