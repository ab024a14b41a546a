/*
 * A string map whose fill methods return the map so puts can chain; the three-argument form puts
 * only when its flag is true.
 */
package sg.eldaza.mobile.component;

import java.util.HashMap;

public class HashMapStringChain extends HashMap<String, String> {

	public HashMapStringChain fill(String key, String value) {
		super.put(key, value);
		return this;
	}

	public HashMapStringChain fill(boolean fill_expectation, String key, String value) {
		if (fill_expectation) super.put(key, value);
		return this;
	}

}
