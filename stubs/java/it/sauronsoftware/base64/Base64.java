// Stand-in for the sauronsoftware javabase64 library (not served by any registry): hands on to java.util.Base64.
package it.sauronsoftware.base64;

public class Base64 {
	public static byte[] encode(byte[] bytes) {
		return java.util.Base64.getEncoder().encode(bytes);
	}

	public static byte[] decode(byte[] bytes) {
		return java.util.Base64.getMimeDecoder().decode(bytes);
	}
}
