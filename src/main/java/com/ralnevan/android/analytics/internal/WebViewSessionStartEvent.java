/*
 * Event that marks the start of a web view session, with the fixed id "SST" and the page URL
 * mapped at evpl.webviewurl; the other event fields come from LocalizedEvent.
 */
package com.ralnevan.android.analytics.internal;

import com.ralnevan.global.android.models.ExposeAsField;
import com.ralnevan.global.android.models.ExposeAsObject;

@ExposeAsObject()
public final class WebViewSessionStartEvent extends LocalizedEvent {

    @ExposeAsField(path = "evpl.webviewurl")
    public final String webViewUrl;


    public WebViewSessionStartEvent(final String webViewUrl) {
        super();
        this.webViewUrl = webViewUrl;
    }

    @Override
    @ExposeAsField(path = "evid")
    public final String getEventId() {
        return "SST";
    }

}
