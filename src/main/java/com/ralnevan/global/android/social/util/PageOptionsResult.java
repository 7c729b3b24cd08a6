package com.ralnevan.global.android.social.util;

import com.ralnevan.annotations.proguard.PublicAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OpenSocial List Request Result. Contains an array of {@link PageOptionsEntry}.
 */
@PublicAPI
public class PageOptionsResult {
    private List<PageOptionsEntry> entries;
    private int total;
    private int start;
    private int count;
    private JSONArray entryArray;

    /**
     * Construct Empty Page Options Result.
     */
    public PageOptionsResult() {
        this.setCount(0);
        this.setTotal(0);
        this.setEntry(null);
        this.setStart(0);
        this.setEntries(null);       
    }

    /**
     * Construct PageOptionsResult from JSONObject.
     * 
     * @param theJsonObject
     *            JSON of the result
     * @throws JSONException
     *             JSON can not be parsed
     */
    public PageOptionsResult(JSONObject theJsonObject) throws JSONException {
        // This local shadows the entries field, which is only assigned by setEntries after every
        // element has parsed.
        List<PageOptionsEntry> entries = new ArrayList<PageOptionsEntry>();
        // getInt throws JSONException on a missing or non-numeric key. Numeric strings such as
        // "20" are accepted, which lets output from toString be parsed back.
        this.setCount(theJsonObject.getInt("itemsPerPage"));
        this.setTotal(theJsonObject.getInt("totalResults"));

        // entryArray must be set before the loop, because the loop reads that field.
        this.setEntry(theJsonObject.getJSONArray("entry"));
        for (int i = 0; i < entryArray.length(); i++) {
            // Every element must be a JSON object; any other element makes the whole constructor
            // throw.
            JSONObject object = entryArray.getJSONObject(i);
            entries.add(new PageOptionsEntry(object));
        }
        this.setEntries(entries);
        // startIndex is read last, so a missing key fails the constructor even after all entries
        // parsed.
        this.setStart(theJsonObject.getInt("startIndex"));
    }

    /**
     * Construct PageOptionsResult from entries.
     * 
     * @param list
     *            List of {@link PageOptionsEntry}
     */
    public PageOptionsResult(List<PageOptionsEntry> list) {
        // Treats the list as one complete page. For example, 3 entries give count 3, total 3 and
        // start 1.
        this.setCount(list.size());
        this.setTotal(list.size());
        this.setStart(1);
        this.setEntries(list);
        this.entryArray = new JSONArray();
        for (PageOptionsEntry object : list) {
            // Uses each entry's original JSON, not its values map, so changes made through
            // setValues do not show in getEntry().
            this.entryArray.put(object.getValue());
        }
    }

    /**
     * Get entries of result.
     * 
     * @return entries in List, or null if none were set.
     */
    public List<PageOptionsEntry> getEntries() {
        return entries;
    }

    /**
     * @param entries the entries to set
     */
    public void setEntries(List<PageOptionsEntry> entries) {
        this.entries = entries;
    }

    /**
     * Get Total count of entries. The total count could be greater than actual number of {@link PageOptionsEntry}.
     * Because server can limit the maximum number of entries in single API response.
     * 
     * @return total count
     * @see #getCount()
     */
    public int getTotal() {
        return total;
    }

    /**
     * @param total the total to set
     */
    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Get start index of current response's entries. Between [{@link #getStart()},
     * {@link #getStart()} + {@link #getCount()}] can be retrieved.
     * 
     * @return start index
     */
    public int getStart() {
        return start;
    }

    /**
     * @param start the start to set
     */
    public void setStart(int start) {
        this.start = start;
    }

    /**
     * Get real count of entries in the current response. However this count can be smaller than total count.
     * 
     * @return number of entries in the current response
     * @see #getTotal()
     */
    public int getCount() {
        return count;
    }

    /**
     * @param count the count to set
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Render Page Options result into JSONObject String
     * 
     * @return Page Options result in JSONObject String
     */
    @Override
    public String toString() {
        // The output is rebuilt from each entry's values map, not from entryArray.
        JSONArray jsonArray = new JSONArray();
        if (getEntries() != null) {
            for (PageOptionsEntry temp : getEntries()) {
                HashMap<String, Object> values = temp.getValues();
                JSONObject object = new JSONObject();
                for (String key : values.keySet()) {
                    try {
                        // A key that JSONObject rejects is dropped, and the remaining keys are
                        // still written.
                        object.put(key, values.get(key));
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                jsonArray.put(object);
            }
        }

        JSONObject root = new JSONObject();
        try {
            // response keys of the Page Options API
            root.put("totalResults", "" + getTotal());
            root.put("itemsPerPage", "" + getCount());
            root.put("entry", jsonArray);
            root.put("startIndex", "" + getStart());
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * @return the entry
     */
    public JSONArray getEntry() {
        return this.entryArray;
    }

    /**
     * @param entry the entry to set
     */
    public void setEntry(JSONArray entry) {
        this.entryArray = entry;
    }
}
