package com.velbedor.busiManager.utl;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESUtil {
	private static final String ENCRYPTION_ALGORITHM_DES = "DES";

	/**
	 * Decrypt message that has been encrypted and obscured with the
	 * `encryptAndObscureMessage' method. Decrypts using DES so the encrypted
	 * message must have been encrypted using the same.
	 * 
	 * @param encryptedResponse
	 * @return the decoded response to the request.
	 */
	public static String decryptObscuredMessage(String encryptedResponse) {
		String secretKey = new StringBuilder(encryptedResponse.substring(
				Constants.de_start1, Constants.de_end1)).append(
				encryptedResponse.subSequence(Constants.de_start2,
						Constants.de_end2)).toString();
		String encryptedCiphertext = new StringBuilder(encryptedResponse)
				.replace(Constants.de_start2, Constants.de_end2, "").replace(
						Constants.de_start1, Constants.de_end1, "").toString();

		return decryptMessage(encryptedCiphertext, secretKey);
	}

	/**
	 * Decrypt message using DES.
	 * 
	 * @param ciphertext
	 * @param encodedSecretKey
	 *            a 64-bit key in the form of a Base64 encoded string
	 * @return the plain text message.
	 */
	public static String decryptMessage(String ciphertext,
			String encodedSecretKey) {
		try {
			byte[] bytesOfCiphertext = Base64.decode(ciphertext);
			byte[] decodedSecretKey = Base64.decode(encodedSecretKey);

			SecretKeyFactory keyFactory = SecretKeyFactory
					.getInstance(ENCRYPTION_ALGORITHM_DES);
			SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(
					decodedSecretKey));

			byte[] bytesOfPlaintext = decryptByte(bytesOfCiphertext, secretKey);
			return new String(bytesOfPlaintext, Constants.ENCODING);

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String encryptAndObscureMessage(String plainText) {
		final SecretKey secretKey = generateRandomSecretKey();
		String encodedSecretKey = Base64.encode(secretKey.getEncoded());

		String cipherText = encryptMessage(plainText, secretKey);

		String firstPartOfSecretKeySeed = encodedSecretKey.substring(
				Constants.en_start1, Constants.en_end1);
		String secondPartOfSecretKeySeed = encodedSecretKey.substring(
				Constants.en_start2, Constants.en_end2);

		String ciphertextWithSeperatedSecretKeySeed = new StringBuilder(
				cipherText)
				.insert(Constants.en_insert1, firstPartOfSecretKeySeed).insert(
						Constants.en_insert2, secondPartOfSecretKeySeed)
				.toString();
		return ciphertextWithSeperatedSecretKeySeed;
	}

	/**
	 * Encrypt message using DES.
	 * 
	 * @param plaintext
	 *            , the plain text to be encoded and encrypted
	 * @param secretKey
	 *            , the key to encrypt the plaintext with
	 * @return The Base64 encoded ciphertext.
	 */
	public static String encryptMessage(String plaintext, SecretKey secretKey) {
		try {
			byte[] bytesOfPlaintext = plaintext.getBytes(Constants.ENCODING);
			byte[] bytesOfCiphertext = encrypt(bytesOfPlaintext, secretKey);

			String encryptedMessage = Base64.encode(bytesOfCiphertext);
			return encryptedMessage;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static byte[] encrypt(byte[] bytesOfPlaintext, SecretKey secretKey) {
		try {
			Cipher cipher = Cipher.getInstance(ENCRYPTION_ALGORITHM_DES);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);

			byte[] bytesOfCiphertext = cipher.doFinal(bytesOfPlaintext);
			return bytesOfCiphertext;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static byte[] decryptByte(byte[] bytesOfCiphertext, SecretKey secretKey) {
		try {
			Cipher cipher = Cipher.getInstance(ENCRYPTION_ALGORITHM_DES);
			cipher.init(Cipher.DECRYPT_MODE, secretKey);

			byte[] bytesOfPlaintext = cipher.doFinal(bytesOfCiphertext);
			return bytesOfPlaintext;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static SecretKey generateRandomSecretKey() {
		try {
			KeyGenerator keyGenerator = KeyGenerator
					.getInstance(ENCRYPTION_ALGORITHM_DES);
			keyGenerator.init(new SecureRandom());
			return keyGenerator.generateKey();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
