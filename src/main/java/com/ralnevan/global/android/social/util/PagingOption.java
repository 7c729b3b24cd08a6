package com.ralnevan.global.android.social.util;

import com.ralnevan.annotations.proguard.PublicAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Option for PageList pagination.
 */
@PublicAPI
public final class PagingOption {

    /** {@link PageOptionsResult} Start index. Default value = 1 */
    public int start = 1;
    
    /** {@link PageOptionsResult} Expected size. Default value = 50. Please note, the real size could be smaller than this according to the total size and Server cap.*/
    public int count = 50;
    

    /**
     * Construct Paging Option using default values. 
     */
    public PagingOption() {
    }
    
    /**
     * Construct Paging Option using given {@link #start} and {@link #count}
     * @param theStart start index
     * @param theCount expected size
     */
    public PagingOption(final int theStart, final int theCount) {
        // No range check is made; zero or negative values are passed through unchanged.
        start = theStart;
        count = theCount;
        
    }
    


    /**
     * These request keys differ from the response keys "startIndex" and "itemsPerPage" used by
     * PageOptionsResult. A put of an int value does not fail, so the catch is not expected to run.
     */
    public final JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("start", start);
            result.put("count", count);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
