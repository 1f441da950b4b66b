/*
 * Helpers for splitting a URL's query into a key-value map, stripping quote and percent
 * characters, and mapping a numeric slide direction to an animation resource.
 */
package com.jalrivik.linebus.customer.login;

import com.luckystar.customer.R;

import java.util.HashMap;
import java.util.Map;

public class CommonUtils {
    private static CommonUtils instance;

    public static CommonUtils getInstance() {
        return instance == null ? new CommonUtils() : instance;
    }
    
    /**
     * For "p?a=1&b&&c=2=3" the map is a=1, b="", c=2. An empty pair is skipped, text after a
     * second '=' is dropped, a repeated key keeps its last value, and nothing is URL-decoded. A
     * URL with no query gives an empty map.
     */
    public static Map<String, String> parseQuery(String url) {
	    Map<String, String> map = new HashMap<String, String>();
	    String query = extractQuery(url);
	    if (query == null) {
		    return map;
	    }
	    
	    String[] queryArray = query.split("[&]");
	    for (String pair : queryArray) {
	    	String[] arr = pair.split("[=]");
		    if (arr.length > 1) {
			    map.put(arr[0], arr[1]);
		    } else if (!arr[0].equals("")) {
			    map.put(arr[0], "");
		    }
	    }
	    
	    return map;
    }

    /**
     * Returns only the text between the first and second '?'. "p?" gives null because split drops
     * trailing empty strings.
     */
    private static String extractQuery(String url) {
	    url = url.trim();
	    String[] urlArray = url.split("[?]");
	    if (url.length() > 1 && urlArray.length > 1 && urlArray[1] != null) {
		    return urlArray[1];
	    } else {
		    return null;
	    }
    }
    
    public String stripQuotes(String source) {
        return source.replaceAll("\"|'|%", "");
    }
    
    /**
     * Codes 1 to 8 choose an in or out slide; any other value gives slide_freeze.
     */
    public int getSlideAnim(int direction) {
        int slideAnim = R.anim.slide_freeze;
        switch (direction) {
            case 1:
                slideAnim = R.anim.slide_left_in;
                break;
            case 2:
                slideAnim = R.anim.slide_left_out;
                break;
            case 3:
                slideAnim = R.anim.slide_right_in;
                break;
            case 4:
                slideAnim = R.anim.slide_right_out;
                break;
            case 5:
                slideAnim = R.anim.slide_top_in;
                break;
            case 6:
                slideAnim = R.anim.slide_top_out;
                break;
            case 7:
                slideAnim = R.anim.slide_bottom_in;
                break;
            case 8:
                slideAnim = R.anim.slide_bottom_out;
                break;
            default:
                break;
        }
        
        return slideAnim;
    }
}
