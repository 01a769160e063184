/*
 * Turns a JSONObject's top-level entries into form-encoded "key=value" pairs joined by "&". Both
 * parts are URL-encoded as UTF-8, and the pairs follow the order of keys().
 */
package club.priridor.mocubed.tools;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

public class JSONObject2String {

    public static String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while (itr.hasNext()) {

            String key = itr.next();
            Object value = params.get(key);

            // Puts "&" only between pairs, so {"a b":"x&y"} becomes "a+b=x%26y" with no leading
            // separator.
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            // Nested objects or arrays are encoded as their JSON text.
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));

        }
        return result.toString();
    }
}
