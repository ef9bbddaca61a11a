/*
 * Declares six string constants, each holding its six-digit code as text for classes that
 * implement or reference this interface.
 */
package com.syvitia.sdk.codes;

public interface StatusCodes {
	public static final String CODE_270101 = "270101";
	public static final String CODE_270102 = "270102";
	public static final String CODE_270103 = "270103";
	public static final String CODE_270201 = "270201";
	public static final String CODE_270202 = "270202";
	public static final String CODE_270203 = "270203";
}
