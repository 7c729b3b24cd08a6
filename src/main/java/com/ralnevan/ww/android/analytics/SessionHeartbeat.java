/*
 * Builds and reports session heartbeat events. Each event is a JSON object holding a sequence
 * number, the milliseconds since the previous heartbeat and a session id. Session state lives in
 * the instance, so sequence and timing carry over only while the same SessionHeartbeat object is
 * reused.
 */
package com.ralnevan.ww.android.analytics;

import com.ralnevan.android.analytics.internal.SessionHeartbeatEvent;
import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.util.Logger;

import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionHeartbeat {
    
    private static final String LOG_TAG = SessionHeartbeat.class.getSimpleName();
    
    /**
     * Fifteen minutes in milliseconds.
     */
    private static final long SESSION_TIMEOUT = 15 * 60 * 1000;
    
    private Date sessionStart;
    private String sessionId;
    
    private final Random random = new Random(System.currentTimeMillis());
    private long sequence = 0;
    
    public final void sendHeartbeat() {
        try {
            SessionHeartbeatEvent evt = new SessionHeartbeatEvent(buildHeartbeatEvent());
            RalnevanImpl.getInstance().getRalnevanEventReporter().report(evt);
            
        } catch (Exception e) {
            // Any failure, whether in building the JSON or in reporting, is only logged at debug
            // level, so the heartbeat loop keeps running.
            Logger.debug(LOG_TAG, "Error when sending the session heartbeat event", e);
        }
    }

    private JSONObject buildHeartbeatEvent() throws JSONException {
        final Date now = new Date();
        if (sessionStart == null) {
            sessionStart = now;
        }
        // A new session starts when no heartbeat was sent within the timeout
        if (sessionId == null || now.getTime() - sessionStart.getTime() >= SESSION_TIMEOUT) {
            // The new id is four 8-hex-digit chunks, 32 characters in all, and the sequence
            // restarts at 0 for the new session.
            final StringBuffer sb = new StringBuffer();
            for(int i = 0; i < 4; i ++) {
                sb.append(generateSessionId());
            }
            sessionId = sb.toString();
            sequence = 0;
        }
        JSONObject params = new JSONObject();
        params.put("seq", sequence++);
        // sessionStart is overwritten with now just below, so it holds the time of the previous
        // heartbeat and seqdt is the gap since then. The first heartbeat gives 0.
        params.put("seqdt", now.getTime() - sessionStart.getTime());
        params.put("sid", sessionId);
        sessionStart = now;
        return params;
    }

    private String generateSessionId() {
        final StringBuffer sb = new StringBuffer();
        // toHexString drops leading zeros, so a single int can give fewer than 8 digits (0x1f
        // gives "1f"). The loop appends more values until at least 8 digits exist, then keeps the
        // first 8.
        while(sb.length() < 8) {
            sb.append(Integer.toHexString(this.random.nextInt()));
        }
        return sb.toString().substring(0, 8);
    }
}
