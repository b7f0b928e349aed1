/*
 * Keeps values by string key in a single static map shared process-wide.
 */
package paypackage;

import java.util.HashMap;
import java.util.Map;

public class SPUtils {

	private static final Map<String, Object> VALUES = new HashMap<String, Object>();

	public static void put(String key, Object value) {
		VALUES.put(key, value);
	}
}
