/*
 * Holds int error-code constants in two negative series, with zero for no error. The class has no
 * methods.
 */
package app.codec;

public final class ErrorCodes
{
    public static final int ERROR_CODE_1070 = -1070;
    public static final int ERROR_CODE_1060 = -1060;
    public static final int ERROR_CODE_1050 = -1050;
    public static final int ERROR_CODE_1040 = -1040;
    public static final int ERROR_CODE_1030 = -1030;
    public static final int ERROR_CODE_1020 = -1020;
    public static final int ERROR_CODE_1010 = -1010;
    /**
     * NO_ERROR_CODE and ERR_NONE share the value 0, so a code that equals one also equals the
     * other.
     */
    public static final int NO_ERROR_CODE = 0;
	public static final int ERR_NONE = 0;
	/**
	 * This series steps by -10 from -10 to -140, and the first runs from -1010 to -1070, so the
	 * two series never overlap.
	 */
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
