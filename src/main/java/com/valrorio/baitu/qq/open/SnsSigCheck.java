/*
 * Computes the sig value of an open-platform request from its method, path and parameters; any
 * null argument fails with PARAMETER_EMPTY and any failure while hashing is wrapped as
 * MAKE_SIGNATURE_ERROR. Keys are sorted first, so the result does not depend on the map's order.
 */
package com.valrorio.baitu.qq.open;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signature of the open platform: HMAC-SHA1, keyed with the secret, over
 * METHOD&encode(urlPath)&encode(sorted k=v pairs joined by &), Base64 encoded.
 */
public class SnsSigCheck {

	public static String makeSig(String method, String urlPath, HashMap<String, String> params, String secret)
			throws OpensnsException {
		if (method == null || urlPath == null || params == null || secret == null) {
			throw new OpensnsException(ErrorCode.PARAMETER_EMPTY, "empty signature parameter");
		}
		try {
			List<String> keys = new ArrayList<String>(params.keySet());
			Collections.sort(keys);
			StringBuilder query = new StringBuilder();
			for (String key : keys) {
				// The sig entry is skipped, so a map that already carries a signature signs the
				// same as one without it.
				if ("sig".equals(key)) {
					continue;
				}
				if (query.length() > 0) {
					query.append('&');
				}
				String value = params.get(key);
				// A null value counts as empty, e.g. a=1 and b=null give "a=1&b=". Values are not
				// encoded one by one; the joined query is encoded once, turning & and = into %26
				// and %3D.
				query.append(key).append('=').append(value == null ? "" : value);
			}
			// E.g. "get", "/v3/info" and {openid=1, appid=2} give
			// "GET&%2Fv3%2Finfo&appid%3D2%26openid%3D1".
			String source = method.toUpperCase() + "&" + encode(urlPath) + "&" + encode(query.toString());

			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1"));
			byte[] hash = mac.doFinal(source.getBytes("UTF-8"));
			return Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new OpensnsException(ErrorCode.MAKE_SIGNATURE_ERROR, e);
		}
	}

	/** URL encoding with %20 for space and only letters, digits and -_.~ left as they are. */
	private static String encode(String s) throws UnsupportedEncodingException {
		// URLEncoder writes form encoding; the replacements turn "a b*~" from "a+b*%7E" into
		// "a%20b%2A~".
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}
