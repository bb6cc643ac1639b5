/*
 * Encodes each three bytes as four 6-bit alphabet indexes and pads a short last group with '='.
 * Decoding drops every character outside the alphabet, padding included, then shifts in six bits
 * per character and emits a byte once eight are pending. An 8-byte key gives (8+2)/3*4 = 12
 * characters with one '='; decoding leaves 11 and 11*3/4 = 8 bytes.
 */
package com.velbedor.busiManager.utl;

/** Base64 (RFC 4648) with no line breaks: an 8-byte key takes 12 characters **/
public class Base64 {
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	public static String encode(byte[] data) {
		StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3) {
			int n = (data[i] & 0xff) << 16;
			if (i + 1 < data.length) {
				n |= (data[i + 1] & 0xff) << 8;
			}
			if (i + 2 < data.length) {
				n |= data[i + 2] & 0xff;
			}
			sb.append(ALPHABET[n >> 18 & 63]).append(ALPHABET[n >> 12 & 63]);
			sb.append(i + 1 < data.length ? ALPHABET[n >> 6 & 63] : '=');
			sb.append(i + 2 < data.length ? ALPHABET[n & 63] : '=');
		}
		return sb.toString();
	}

	public static byte[] decode(String str) {
		String s = str.replaceAll("[^A-Za-z0-9+/]", "");
		byte[] out = new byte[s.length() * 3 / 4];
		int n = 0, bits = 0, pos = 0;
		for (int i = 0; i < s.length(); i++) {
			n = n << 6 | indexOf(s.charAt(i));
			bits += 6;
			if (bits >= 8) {
				bits -= 8;
				// n is never masked; the cast keeps only the eight bits above the leftover ones.
				out[pos++] = (byte) (n >> bits);
			}
		}
		return out;
	}

	private static int indexOf(char c) {
		for (int i = 0; i < ALPHABET.length; i++) {
			if (ALPHABET[i] == c) {
				return i;
			}
		}
		throw new IllegalArgumentException("not Base64: " + c);
	}
}
