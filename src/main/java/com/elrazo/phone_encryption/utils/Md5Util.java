/*
 * Computes the MD5 digest of a string's UTF-8 bytes as 32 lowercase hex characters. The static
 * block only prints a message on first use when MD5 is unavailable.
 */
package com.elrazo.phone_encryption.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * <b>Md5摘要算法</b>
 */
public class Md5Util {

	/** 
	 * 该静态块会在Md5Util第一次调用时执行，用以检查系统中是否有MD5算法的实现。 
	 */
	static {
		try {
			MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			System.err.println(Md5Util.class.getName() + "初始化失败，MessageDigest不支持MD5Util。");
			e.printStackTrace();
		}
	}

	/**
	 * 对字串做MD5加密后返回为32位小写字符串
	 */
	public static String md5Hex(String value) {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.update(value.getBytes("UTF8"));
			byte[] encrypted = md5.digest();
			String strResult = "";
			for (int i = 0; i < encrypted.length; i++) {
				/**
				 * 将int转换为16进制Sting不足2位左补0（负数转二进制后直接截取最后8位）
				 */
				strResult += Integer.toHexString(0xFFFFFF00 | encrypted[i]).substring(6);
			}
			return strResult;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns an empty string when hashing fails, and computeSign then returns an empty sign.
		return "";
	}
}
