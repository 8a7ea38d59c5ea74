package kr.pelvovo.sdf.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * ARIA encryption of short texts: a 256-bit key made from the SHA-256 of the key text, ECB with
 * PKCS7 padding, Base64 text. The same value and key always give the same text.
 */
public class CommonScrty {

	public static String encryptedAria(String value, String key) throws Exception {
		return Base64.getEncoder().encodeToString(aria(true, value.getBytes(StandardCharsets.UTF_8), key));
	}

	public static String decryptedAria(String value, String key) throws Exception {
		return new String(aria(false, Base64.getDecoder().decode(value), key), StandardCharsets.UTF_8);
	}

	private static byte[] aria(boolean encrypt, byte[] input, String key) throws Exception {
		byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new ARIAEngine(), new PKCS7Padding());
		cipher.init(encrypt, new KeyParameter(keyBytes));
		byte[] output = new byte[cipher.getOutputSize(input.length)];
		int length = cipher.processBytes(input, 0, input.length, output, 0);
		length += cipher.doFinal(output, length);
		return Arrays.copyOf(output, length);
	}
}
