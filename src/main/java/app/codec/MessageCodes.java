/*
 * Declares forty-eight int constants, CODE_4000 through CODE_4047, each equal to the number in its
 * name, so together they cover every integer from 4000 to 4047 with no gaps.
 */
package app.codec;

/**
 * Only static constants are declared and the class keeps no instance state. Because they are
 * static final ints set from literals, the values are inlined into callers when those callers
 * compile, so a changed value here is not seen by other classes until they are recompiled too.
 */
public class MessageCodes 
{
	public static final int CODE_4000 = 4000;
	public static final int CODE_4001 = 4001;
	public static final int CODE_4002 = 4002;
	public static final int CODE_4003 = 4003;
	public static final int CODE_4004 = 4004;
	public static final int CODE_4005 = 4005;
	public static final int CODE_4006 = 4006;
	public static final int CODE_4007 = 4007;
	public static final int CODE_4008 = 4008;
	public static final int CODE_4009 = 4009;
	public static final int CODE_4010 = 4010;
	public static final int CODE_4011 = 4011;
	public static final int CODE_4012 = 4012;
	public static final int CODE_4013 = 4013;
	public static final int CODE_4014 = 4014;
	public static final int CODE_4015 = 4015;
	public static final int CODE_4016 = 4016;
	public static final int CODE_4017 = 4017;
	public static final int CODE_4018 = 4018;
	public static final int CODE_4019 = 4019;
	public static final int CODE_4020 = 4020;
	public static final int CODE_4021 = 4021;
	public static final int CODE_4022 = 4022;
	public static final int CODE_4023 = 4023;
	public static final int CODE_4024 = 4024;
	public static final int CODE_4025 = 4025;
	public static final int CODE_4026 = 4026;
	public static final int CODE_4027 = 4027;
	public static final int CODE_4028 = 4028;
	public static final int CODE_4029 = 4029;
	public static final int CODE_4030 = 4030;
	public static final int CODE_4031 = 4031;
	public static final int CODE_4032 = 4032;
	public static final int CODE_4033 = 4033;
	public static final int CODE_4034 = 4034;
	public static final int CODE_4035 = 4035;
	public static final int CODE_4036 = 4036;
	public static final int CODE_4037 = 4037;
	public static final int CODE_4038 = 4038;
	public static final int CODE_4039 = 4039;
	public static final int CODE_4040 = 4040;
	public static final int CODE_4041 = 4041;
	public static final int CODE_4042 = 4042;
	public static final int CODE_4043 = 4043;
	public static final int CODE_4044 = 4044;
	public static final int CODE_4045 = 4045;
	public static final int CODE_4046 = 4046;
	/**
	 * Highest value of the run; the names state only the number, so nothing in this class tells
	 * what each code signals.
	 */
	public static final int CODE_4047 = 4047;
}
