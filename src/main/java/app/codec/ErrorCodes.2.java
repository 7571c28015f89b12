package app.codec;

/**
 * Zero means no error. Every other code is a distinct negative multiple of ten, from -10 to -140.
 */
public class ErrorCodes 
{
	public static final int ERR_NONE = 0;
	public static final int ERR_NEG_10 = -10;
	public static final int ERR_NEG_20 = -20;
	public static final int ERR_NEG_30 = -30;
	public static final int ERR_NEG_40 = -40;
	public static final int ERR_NEG_50 = -50;
	public static final int ERR_NEG_60 = -60;
	public static final int ERR_NEG_70 = -70;
	public static final int ERR_NEG_80 = -80;
	public static final int ERR_NEG_90 = -90;
	public static final int ERR_NEG_100 = -100;
	public static final int ERR_NEG_110 = -110;
	public static final int ERR_NEG_120 = -120;
	public static final int ERR_NEG_130 = -130;
	public static final int ERR_NEG_140 = -140;
}
