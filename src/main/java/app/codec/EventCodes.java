/*
 * Holds fourteen int constants, 1000 through 1013, each named after its own value. The class has
 * no methods and only gives these codes names to refer to.
 */
package app.codec;

/**
 * Event code constants.
 */
public class EventCodes {
    public static final int CODE_1000 = 1000;

    public static final int CODE_1001 = 1001;

    public static final int CODE_1002 = 1002;

    public static final int CODE_1003 = 1003;

    public static final int CODE_1004 = 1004;

    public static final int CODE_1005 = 1005;

    public static final int CODE_1006 = 1006;

    public static final int CODE_1007 = 1007;

    public static final int CODE_1008 = 1008;

    public static final int CODE_1009 = 1009;

    public static final int CODE_1010 = 1010;

    public static final int CODE_1011 = 1011;

    public static final int CODE_1012 = 1012;

    public static final int CODE_1013 = 1013;
}
