package com.cmcm.support.base;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A record's fields, written out as "key=value&key=value".
 */
public class KMapToString {

    protected Map<String, String> mapData = new LinkedHashMap<String, String>();

    /**
     * The entries in the map's order; a null value is written as an empty one.
     */
    public static String mapToStr(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return sb.toString();
    }
}
