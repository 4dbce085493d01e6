/*
 * Turns server text into plain text: Base64-decode it, DES-decrypt it with the key, and read the
 * result as UTF-8.
 */
package com.coder.wyzc_formal_edition_mibox_tv.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 解密服务器返回的数据：Base64文本，DES/ECB/PKCS5Padding，密钥取key的前8个字节
 */
public class Decrypt_Utils {

	public static String decode(String key, String text) throws Exception {
		// DESKeySpec throws if the key's UTF-8 form is shorter than 8 bytes.
		DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
		// Text whose last block does not end in valid padding makes doFinal throw, and the
		// exception goes to the caller.
		byte[] plain = cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
		return new String(plain, "UTF-8");
	}
}
