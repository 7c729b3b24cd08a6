/*
 * Request body that encodes the string as UTF-8 and replaces StringEntity's content type header
 * with a JSON one declaring UTF-8.
 */
package com.ralnevan.ww.android.network.util;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public final class JsonStringEntity extends StringEntity
{
    public JsonStringEntity(String s) throws UnsupportedEncodingException
    {
        super(s,"UTF-8");
        this.contentType = new BasicHeader("Content-type", "application/json; charset=utf-8");
    }
}
