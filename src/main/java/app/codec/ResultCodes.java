/*
 * Holds int result constants: RESULT_OK is 0, and RESULT_NEG_1 through RESULT_NEG_8 equal -1
 * through -8, each matching its name.
 */
package app.codec;

public class ResultCodes 
{
	public static final int RESULT_OK = 0;
	public static final int RESULT_NEG_1 = -1;
	public static final int RESULT_NEG_2 = -2;
	public static final int RESULT_NEG_3 = -3;
	public static final int RESULT_NEG_4 = -4;
	public static final int RESULT_NEG_5 = -5;
	public static final int RESULT_NEG_6 = -6;
	public static final int RESULT_NEG_7 = -7;
	public static final int RESULT_NEG_8 = -8;
}
