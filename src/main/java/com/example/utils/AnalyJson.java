/*
 * Decrypts a server reply and reads one named value from the JSON inside it. Each method cuts the
 * last 8 characters off the reply and decrypts the rest with Encrypt.decodeWithIv and a fixed IV.
 * It then parses the text as a JSONObject and returns either the string stored under id or the
 * objects in the array stored under id. getStringResult1 takes its key from those last 8
 * characters; the other three use a fixed key.
 */
package com.example.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyJson {
	/**
	 * DES解密
	 * 
	 * @param result
	 *            json数据
	 * @param id
	 *            返回 对象名
	 * @return 对象名对应的字符串值，解析失败返回空字符串
	 * 
	 */
	public static String getStringResult(String result, String id) {

		String key = "YOUR_KEY";
		// The last 8 characters are not part of the ciphertext. A reply shorter than 8 characters
		// makes substring throw StringIndexOutOfBoundsException, which the JSONException catch
		// below does not handle.
		String content = Encrypt.decodeWithIv(
				result.substring(0, result.length() - 8), key, "qdxjowin");
		String code = "";
		JSONObject jo;
		try {
			// If decryption fails, decodeWithIv returns an empty string and parsing it throws
			// JSONException. A missing id also throws in getString. Both cases return the empty
			// code.
			jo = new JSONObject(content);
			code = jo.getString(id);

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return code;
	}

	/**
	 * DES解密 json数组
	 * 
	 * @param result
	 *            json数据
	 * @param id
	 *            返回对象名
	 * @return 对象名对应数组中的json对象列表
	 */
	public static List<JSONObject> getJsonList(String result, String id) {
		String key = "YOUR_KEY";
		String content = Encrypt.decodeWithIv(
				result.substring(0, result.length() - 8), key, "qdxjowin");
		List<JSONObject> jsonList = new ArrayList<JSONObject>();
		JSONObject jo;
		try {
			jo = new JSONObject(content);
			// A missing id throws JSONException and yields an empty list. A value that is not an
			// array throws ClassCastException, which is not caught and reaches the caller.
			JSONArray cs = (JSONArray) jo.get(id);
			for (int i = 0; i < cs.length(); i++) {

				// Every element must be an object. A non-object element throws ClassCastException
				// out of the method, and the partly filled list is lost.
				JSONObject j = (JSONObject) cs.get(i);
				jsonList.add(j);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonList;
	}

	/**
	 * DES解密 根据加密字符串解密
	 * 
	 * @param result
	 *            json数据 结尾8字节为加密密匙
	 * @param id
	 *            返回 对象名
	 * @return 对象名对应的字符串值，解析失败返回空字符串
	 * 
	 */
	public static String getStringResult1(String result, String id) {
		// The reply carries its own key. For a 32-character reply, characters 24–31 become the key
		// and characters 0–23 are decrypted with it.
		String key = result.substring(result.length() - 8, result.length());
		String content = Encrypt.decodeWithIv(
				result.substring(0, result.length() - 8), key, "qdxjowin");
		String code = "";
		JSONObject jo;
		try {
			jo = new JSONObject(content);
			code = jo.getString(id);

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return code;
	}

	/**
	 * DES解密 json数组
	 * 
	 * @param result
	 *            json数据 结尾8字节被去掉
	 * @param id
	 *            返回对象名
	 * @return 对象名对应数组中的json对象列表
	 */
	public static List<JSONObject> getJsonList1(String result, String id) {
		// Same steps, fixed key and IV as getJsonList.
		String key = "YOUR_KEY";
		String content = Encrypt.decodeWithIv(
				result.substring(0, result.length() - 8), key, "qdxjowin");
		List<JSONObject> jsonList = new ArrayList<JSONObject>();
		JSONObject jo;
		try {
			jo = new JSONObject(content);
			JSONArray cs = (JSONArray) jo.get(id);
			for (int i = 0; i < cs.length(); i++) {

				JSONObject j = (JSONObject) cs.get(i);
				jsonList.add(j);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonList;
	}

}
