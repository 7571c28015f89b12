package app.codec;

/**
 * All codes are negative and spaced ten apart. Zero means no error.
 */
public final class ErrorCodes
{
    public static final int ERROR_CODE_1070 = -1070;
    public static final int ERROR_CODE_1060 = -1060;
    public static final int ERROR_CODE_1050 = -1050;
    public static final int ERROR_CODE_1040 = -1040;
    public static final int ERROR_CODE_1030 = -1030;
    public static final int ERROR_CODE_1020 = -1020;
    public static final int ERROR_CODE_1010 = -1010;
    public static final int NO_ERROR_CODE = 0;
}
