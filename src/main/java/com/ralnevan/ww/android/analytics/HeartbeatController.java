package com.ralnevan.ww.android.analytics;

/**
 * Interface for controlling when the session heartbeats will be sent or not.
 * Initially, the heartbeat is stopped; {@link #start()} starts it and
 * {@link #stop()} stops it again.
 * 
 */
public interface HeartbeatController {

    /**
     * Start the heartbeat mechanism
     */
    void start();

    /**
     * Stop the heartbeat mechanism
     */
    void stop();
}
