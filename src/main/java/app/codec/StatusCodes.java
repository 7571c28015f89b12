/*
 * Holds twelve int constants: STATUS_OK is 0, and STATUS_ERROR_1 through STATUS_ERROR_11 are -1
 * through -11, each the negated value of its suffix. The class has no methods and only names these
 * values.
 */
package app.codec;

/**
 * Status code constants.
 */
public class StatusCodes {
    public static final int STATUS_OK = 0;

    public static final int STATUS_ERROR_1 = -1;

    public static final int STATUS_ERROR_2 = -2;

    public static final int STATUS_ERROR_3 = -3;

    public static final int STATUS_ERROR_4 = -4;

    public static final int STATUS_ERROR_5 = -5;

    public static final int STATUS_ERROR_6 = -6;

    public static final int STATUS_ERROR_7 = -7;

    public static final int STATUS_ERROR_8 = -8;

    public static final int STATUS_ERROR_9 = -9;

    public static final int STATUS_ERROR_10 = -10;

    public static final int STATUS_ERROR_11 = -11;
}
