/*
 * Wraps DES encryption and decryption and derives a key that changes each minute. decodeWithIv and
 * encodeWithIv use DES/CBC/PKCS5Padding with a caller-given IV and the it.sauronsoftware Base64
 * codec. encrypt and decrypt use the provider's default DES transformation with Android Base64.
 * Text made by one pair can therefore be read only by the other method of that same pair. GetKey
 * hashes the current minute together with rely.
 */
package com.example.utils;

import it.sauronsoftware.base64.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 功能描述：加密操作层
 * */
public class Encrypt {
	/**
	 * 加密密匙
	 */
	private static String rely = "YOUR_SALT";

	/**
	 * DES解密
	 * 
	 * @param strMi
	 *            加密后的字符串
	 * @param strKey
	 *            密钥
	 * @param strIv
	 *            偏移量
	 * @return 解密后的字符串
	 */
	public static String decodeWithIv(String strMi, String strKey,
			String strIv) {
		try {
			// DES in CBC mode needs an 8-byte IV. Any other length fails in init, and the method
			// returns an empty string.
			AlgorithmParameterSpec iv = new IvParameterSpec(strIv.getBytes());

			// DESKeySpec reads only the first 8 key bytes and throws if there are fewer.
			DESKeySpec keySpec = new DESKeySpec(strKey.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey deskey = keyFactory.generateSecret(keySpec);

			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, deskey, iv);
			byte[] byteFina = cipher.doFinal(Base64.decode(strMi.getBytes()));
			return new String(byteFina, "UTF8");
		} catch (Exception e) {
			// Every failure, including bad Base64, a wrong key or bad padding, comes back only as
			// an empty string.
			return "";
		}

	}

	  /**
	   * DES/CBC加密，密钥取key的第4到12位，结果Base64编码
	   */
	  public static String encodeWithIv(String data, String key, String iv)      
	    {        
	    	        try {              
	            // The DES key is the 8 characters at indexes 4 to 11. A key shorter than 12
	            // characters throws here, and the method returns an empty string.
	            String k = key.substring(4, 12);            
	            Cipher cipher;            
	            DESKeySpec keySpec;              
	            SecretKeyFactory keyFactory;            
	            SecretKey deskey;    

		            cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");               

		            IvParameterSpec ic = new  IvParameterSpec(iv.getBytes());          
		            keySpec = new DESKeySpec(k.getBytes());              
		            keyFactory =SecretKeyFactory.getInstance ("DES");                 
		            deskey = keyFactory.generateSecret(keySpec);                
		            cipher.init(Cipher.ENCRYPT_MODE, deskey,ic);              
		            // The data and the returned text use the platform default charset, whereas
		            // decodeWithIv decodes its result as UTF-8.
		            byte[] bytes = cipher.doFinal(data.getBytes());    
 
		            return new String(Base64.encode(bytes));            
		    	}
		         catch (Exception e)          
		        {      
		        	return "";      
               }        
	    }       
	  
	/**
	 * DES加密 文本 key 密钥
	 *
	 */
	public static String encrypt(String datasource, String password) {
		try {
			SecureRandom random = new SecureRandom();
			DESKeySpec desKey = new DESKeySpec(password.getBytes());
			// 创建一个密匙工厂，然后用它把DESKeySpec转换成SecretKey
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(desKey);
			// Cipher对象实际完成加密操作
			Cipher cipher = Cipher.getInstance("DES");
			// 用密匙初始化Cipher对象
			cipher.init(Cipher.ENCRYPT_MODE, securekey, random);
			// 现在，获取数据并加密
			// 正式执行加密操作
			return android.util.Base64.encodeToString(
					cipher.doFinal(datasource.getBytes()), android.util.Base64.DEFAULT);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return "";

	}

	/**
	 * DES解密 Base64
	 *
	 */
	public static String decrypt(String src, String password) throws Exception {
		// Unlike the other methods, every failure here is thrown to the caller instead of becoming
		// an empty string.
		byte[] srcByte = android.util.Base64.decode(src, android.util.Base64.DEFAULT);

		SecureRandom random = new SecureRandom();
		// 创建一个DESKeySpec对象
		DESKeySpec desKey = new DESKeySpec(password.getBytes());
		// 创建一个密匙工厂
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		// 将DESKeySpec对象转换成SecretKey对象
		SecretKey securekey = keyFactory.generateSecret(desKey);
		// Cipher对象实际完成解密操作
		Cipher cipher = Cipher.getInstance("DES");
		// 用密匙初始化Cipher对象
		cipher.init(Cipher.DECRYPT_MODE, securekey, random);
		// 真正开始解密操作
		return new String(cipher.doFinal(srcByte));
	}

	/**
	 * 功能描述：根据当前时间和加密密匙的MD5生成动态密匙
	 */
	public static String GetKey() {
		String key_ = "";
		String time = "";

		// The time is formatted only to the minute. Calls within one minute hash the same input
		// and produce the same candidates.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		time = formatter.format(curDate);
		String key = rely;
		List<String> listkeys = new ArrayList<String>();
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			byte[] plainText = time.getBytes("utf-8");
			messageDigest.update(plainText);
			messageDigest.update(key.getBytes("utf-8"));
			byte[] diegestText = messageDigest.digest();
			int[] keys = new int[diegestText.length];
			for (int i = 0; i < diegestText.length; i++) {
				// Masking with 0xff turns each signed digest byte into a value from 0 to 255.
				keys[i] = diegestText[i] & 0xff;
			}
			// For each of the 16 digest positions, up to three consecutive bytes are joined as
			// decimal text, cut to 6 characters, and kept only if at least 6 long. For example,
			// bytes 12, 7, 200 give 127200 and are kept, while 1, 2, 3 give 123 and are dropped.
			// The last position has one byte, so it is never kept.
			for (int p = 0; p < keys.length; p++) {
				String code = "";
				for (int i = 0; i < 3; i++) {
					if (p + i <= keys.length - 1) {
						code += Integer.toString(keys[p + i]);
					}
				}
				if (code.length() > 6) {
					code = code.substring(0, 6);
				}
				if (code.length() >= 6) {
					listkeys.add(code);
				}
			}
			key_ = listkeys.get((int) Math.random() * 13);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return key_;
	}
}
