/*
 * Joins strings with commas and no spaces, so [a, b, c] becomes "a,b,c"; a null item is appended
 * as "null" and a null list throws.
 */
package com.ralnevan.ww.android.network.util;

import java.util.List;

public final class ListJoiner 
{
    public static String join(List<String> data) 
    {
        String result = "";
        boolean first = true;
        for(String item : data) 
        {
            result += (first ? "" : ",") + item;
            first = false;
        }
        
        return result;
    }
}
