/*
 * Helpers for JSON text and org.json objects: indenting a JSON string for display, reading and
 * writing a JSONObject as a whole file, and copying the top level of a JSONObject to and from a
 * Map. The two conversions swallow exceptions and return whatever they built before the failure.
 */
package com.ixbenix.photoprinter.Common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	/**
	 * Works one character at a time without tracking quotes. It adds a line break and four spaces
	 * per nesting level after each opener and comma, and before each closer, so brackets or commas
	 * inside string values are broken too. {"a":[1]} becomes {, then "a":[, then 1, then ] and }
	 * each on its own line.
	 */
	public static String getPretty(String str) {

		StringBuffer sb = new StringBuffer();
		String str2;
		int depth = 0;

		for (int i = 0; i < str.length(); i++) {
			str2 = str.substring(i, i + 1);

			if (str2.equals("{") || str2.equals("[")) {
				sb.append(str2);
				sb.append('\n');
				depth++;
				for (int j = 0; j < depth; j++) {
					sb.append("    ");
				}

			} else if (str2.equals("}") || str2.equals("]")) {
				sb.append('\n');
				depth--;
				for (int j = 0; j < depth; j++) {
					sb.append("    ");
				}
				sb.append(str2);

			} else if (str2.equals(",")) {
				sb.append(str2);
				sb.append('\n');

				for (int j = 0; j < depth; j++) {
					sb.append("    ");
				}
			} else {
				sb.append(str2);
			}
		}
		return sb.toString();
	}
	
	public static JSONObject readJsonFromFile(String filePath)  throws IOException, JSONException {
		if (filePath == null || filePath.length() == 0) {
			return null;
		}
		
		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}
		
		FileInputStream fin = new FileInputStream(file);
		
		StringBuilder rst;
		rst = new StringBuilder();
		int leng = 0;
		// Reads chunks sized by available() until it reports zero, decoding each chunk with the
		// platform default charset.
		while(true) {
			if ((leng = fin.available()) <= 0)
				break;
			byte tmp[] = new byte [leng];
			fin.read(tmp);
			rst.append(new String(tmp));
		}
		fin.close();
		
		// Returns null for an empty path or a missing file; content that is not a JSON object
		// throws JSONException.
		return new JSONObject(rst.toString());
	}

	public static void writeJsonToFile(JSONObject jsonObject, String filePath) throws IOException {
		if (jsonObject == null || filePath == null || filePath.length() == 0) {
			return;
		}
		
		// Opens in overwrite mode, replacing any earlier contents, and encodes with the platform
		// default charset.
		FileOutputStream fou = new FileOutputStream(new File(filePath)); 
		fou.write(jsonObject.toString().getBytes());
		fou.close();
	}
	
	@SuppressWarnings("unchecked")
	public static Map<String, Object> jsonToMap(JSONObject json) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (json == null)
			return map;

		try {
			// Copies only the top level; nested objects and arrays stay as org.json values.
			for (Iterator<String> iter = json.keys(); iter.hasNext();) {
				String key = iter.next();
				map.put(key, json.get(key));
			}
		}
		catch (Exception e) {
		}
		return map;
	}


	@SuppressWarnings("unchecked")
	public static JSONObject mapToJson(Map<String, Object> map) {
		JSONObject json = new JSONObject();
		if (map == null)
			return json;
		
		try {
			for (String key : map.keySet()) {
				Object object = map.get(key);
				if (object == null) {
					// In org.json, putting null removes the key rather than storing a null, so
					// such keys are absent from the result.
					json.put(key, null);
				}
				else if (object.getClass().isArray()) {
					JSONArray array = new JSONArray(object);
					json.put(key, array);
				}
				else
					json.put(key, object);
			}
		}
		catch (Exception e) {
		}
		return json;
	}
	
}
