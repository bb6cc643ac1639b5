package com.velbedor.busiManager.utl;

/**
 * Holds shared settings and the character offsets used to hide key text inside DES ciphertext.
 */
public class Constants {
	public static String PLATFORM = "android";
	public static String VERSION = null;
	public static String SWID = null;
	
	public static final String URL_HOME = "http://www.vendor.example/more/more.html";
	public static final String URL_TAOBAO = "http://shop.vendor.example/";

	public static final String ENCODING = "utf-8";

	/** offsets of the key parts hidden in an obscured ciphertext **/
	public static final int de_start1 = 3;
	/**
	 * Decryption cuts 4 characters at 3 to 7, then reads 8 characters at 20 to 28 in the same
	 * string.
	 */
	public static final int de_end1 = 7;
	public static final int de_start2 = 20;
	public static final int de_end2 = 28;

	public static final int en_start1 = 0;
	public static final int en_end1 = 4;
	public static final int en_start2 = 4;
	public static final int en_end2 = 12;

	/**
	 * Insertion at 3 happens first, so the insert at 20 is counted in the already lengthened
	 * string, matching de_start2.
	 */
	public static final int en_insert1 = 3;
	public static final int en_insert2 = 20;

}
