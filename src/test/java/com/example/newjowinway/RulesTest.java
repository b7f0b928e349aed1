/*
 * Checks the app's pure rules without any screen: identity number validation, the password rule,
 * query string building, and reading an encrypted reply.
 */
package com.example.newjowinway;

import static org.junit.Assert.*;

import java.util.List;

import com.example.utils.AnalyJson;
import com.example.utils.Encrypt;
import com.example.utils.StringUtil;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void idCardValidateChecksLengthDateAndCheckDigit() throws Exception {
		// Only the full "valid" message counts as passing.
		assertEquals("合法的身份证号", StringUtil.IDCardValidate("370202199003071233"));
		// Differs from the valid number only in its check digit.
		assertNotEquals("合法的身份证号", StringUtil.IDCardValidate("370202199003071234"));
		// Invalid because its date is February 30; the next number is one digit short.
		assertNotEquals("合法的身份证号", StringUtil.IDCardValidate("370202199002301236"));
		assertNotEquals("合法的身份证号", StringUtil.IDCardValidate("37020219900307123"));
	}

	@Test
	public void passwordNeedsEightToTwentyLettersAndDigits() {
		// Eight characters mixing letters and digits pass. Letters only, digits only, four
		// characters, or 21 characters all fail.
		assertTrue(StringUtil.isContainAll("abc12345"));
		assertFalse(StringUtil.isContainAll("abcdefgh"));
		assertFalse(StringUtil.isContainAll("12345678"));
		assertFalse(StringUtil.isContainAll("ab12"));
		assertFalse(StringUtil.isContainAll("abcdefghij1234567890x"));
	}

	@Test
	public void ajaxParamsSkipsNullAndEncodesValues() {
		AjaxParams p = new AjaxParams();
		p.put("cityID", "青岛");
		// A null value is left out of the query, and the Chinese value comes out percent-encoded.
		p.put("token", null);
		assertEquals("cityID=%E9%9D%92%E5%B2%9B", p.toString());
	}

	@Test
	public void replyEnvelopeReadsBack() throws Exception {
		String json = new JSONObject().put("Code", "0000")
				.put("Table", new org.json.JSONArray().put(new JSONObject().put("cityname", "青岛"))).toString();
		// A reply is the encrypted JSON followed by a fixed trailer. Both `getStringResult`
		// variants and `getJsonList` must read fields back through it.
		String body = Encrypt.encodeWithIv(json, "1234YOUR_KEY", "qdxjowin") + "YOUR_KEY";
		assertEquals("0000", AnalyJson.getStringResult(body, "Code"));
		assertEquals("0000", AnalyJson.getStringResult1(body, "Code"));
		List<JSONObject> rows = AnalyJson.getJsonList(body, "Table");
		assertEquals("青岛", rows.get(0).getString("cityname"));
	}
}
