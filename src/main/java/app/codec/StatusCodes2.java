/*
 * Declares 28 integer constants numbered consecutively from 3000 to 3027, each value matching the
 * number in its field name. The class has no methods.
 */
package app.codec;

public class StatusCodes2 {
    
    public static final int STATUS_3000 = 3000;
    
    public static final int STATUS_3001 = 3001;
    
    public static final int STATUS_3002 = 3002;
    
    public static final int STATUS_3003 = 3003;
    
    public static final int STATUS_3004 = 3004;
    
    public static final int STATUS_3005 = 3005;
    
    public static final int STATUS_3006 = 3006;
    
    public static final int STATUS_3007 = 3007;
    
    public static final int STATUS_3008 = 3008;
    
    public static final int STATUS_3009 = 3009;
    
    public static final int STATUS_3010 = 3010;
    
    public static final int STATUS_3011 = 3011;
    
    public static final int STATUS_3012 = 3012;
    
    public static final int STATUS_3013 = 3013;
    
    public static final int STATUS_3014 = 3014;
    
    public static final int STATUS_3015 = 3015;
    
    public static final int STATUS_3016 = 3016;
    
    public static final int STATUS_3017 = 3017;
    
    public static final int STATUS_3018 = 3018;
    
    public static final int STATUS_3019 = 3019;
    
    public static final int STATUS_3020 = 3020;
    
    public static final int STATUS_3021 = 3021;
    
    public static final int STATUS_3022 = 3022;
    
    public static final int STATUS_3023 = 3023;
    
    public static final int STATUS_3024 = 3024;
    
    public static final int STATUS_3025 = 3025;
    
    public static final int STATUS_3026 = 3026;
    
    public static final int STATUS_3027 = 3027;
}
