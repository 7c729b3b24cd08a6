/*
 * Runs the periodic session heartbeat as a started service whose lifetime follows a count of start
 * and stop requests. The static start and stop helpers send intents with one of two actions, and
 * onStartCommand counts them on the main thread. When the count goes from 0 to 1 it posts the
 * first heartbeat; when it returns to 0 it schedules a stop 2 seconds later. Each HeartbeatTask
 * run sends one heartbeat through SessionHeartbeat and reposts itself 30 seconds later, until the
 * stop task removes it and stops the service.
 */
package com.ralnevan.ww.android.analytics;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.ralnevan.global.android.util.Logger;

/**
 * Service used to send the session heartbeats.
 * It keeps sending heartbeats while start requests outnumber stop requests,
 * and stops itself shortly after the count drops back to zero.
 * 
 */
public class HeartbeatService extends Service {
    
    private static final String LOG_TAG = HeartbeatService.class.getSimpleName();
    
    private static final String ACTION_PREFIX = HeartbeatService.class.getName() + '.';
    
    private static final String START_ACTION = ACTION_PREFIX + "START_HEARBEAT";
    private static final String STOP_ACTION = ACTION_PREFIX + "STOP_HEARBEAT";
    
    private static final long HEARBEAT_INTERVAL = 30000L;
    private static final long STOP_DELAY = 2000L;
    
    /**
     * Start requests minus stop requests; only the transitions to 1 and to 0 change what is
     * scheduled.
     */
    private int activeCount = 0;
    private Handler handler;
    private Runnable heartbeatRunnable;
    private Runnable stopRunnable;
    private SessionHeartbeat heartbeatSender;
    
    @Override
    public void onCreate() {
        super.onCreate();
        this.handler = new Handler();
        this.heartbeatRunnable = new HeartbeatTask();
        this.stopRunnable = new StopHeartbeatTask();
        this.heartbeatSender = new SessionHeartbeat();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.handler.removeCallbacks(this.heartbeatRunnable);
        this.handler.removeCallbacks(this.stopRunnable);
    }
    
    @Override
    public IBinder onBind(final Intent intent) {
        // This service does not allow binding
        return null;
    }
    
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        final String action = intent.getAction();
        
        if (START_ACTION.equals(action)) {
            activeCount++;
            if(activeCount == 1) {
                // A start that arrives within the stop delay cancels the pending stop, so the
                // service stays alive. Removing the heartbeat before posting it again keeps only
                // one heartbeat chain running.
                handler.removeCallbacks(stopRunnable);
                handler.removeCallbacks(heartbeatRunnable);
                handler.post(heartbeatRunnable);
            }
            
        } else if (STOP_ACTION.equals(action)) {
            activeCount--;
            if(activeCount == 0) {
                // The stop is deferred; if a start arrives within STOP_DELAY the count returns to
                // 1 and the start branch cancels it.
                handler.postDelayed(stopRunnable, STOP_DELAY);
            }
            
        } else {
            Logger.error(LOG_TAG, "Unknown action: " + action);
        }
        
        // Not sticky: if the process is killed the system does not recreate the service, so
        // heartbeats resume only on a new start request.
        return START_NOT_STICKY;
    }

    static void start(final Context c) {
        Intent intent = new Intent(c, HeartbeatService.class);
        intent.setAction(START_ACTION);
        c.startService(intent);
    }
    
    static void stop(final Context c) {
        Intent intent = new Intent(c, HeartbeatService.class);
        intent.setAction(STOP_ACTION);
        c.startService(intent);
    }
    
    private final class StopHeartbeatTask implements Runnable {
        
        @Override
        public final void run() {
            Logger.debug(LOG_TAG, "Canceling heartbeats");
            handler.removeCallbacks(heartbeatRunnable);
            stopSelf();
        }
    };
    
    private final class HeartbeatTask implements Runnable {
        
        @Override
        public final void run() {
            Logger.debug(LOG_TAG, "Sending heartbeat");
            heartbeatSender.sendHeartbeat();
            // Reposting gives one heartbeat every HEARBEAT_INTERVAL ms until StopHeartbeatTask or
            // onDestroy removes it.
            handler.postDelayed(heartbeatRunnable, HEARBEAT_INTERVAL);
        }
    };
}
