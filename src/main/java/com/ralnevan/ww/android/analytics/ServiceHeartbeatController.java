package com.ralnevan.ww.android.analytics;

import android.app.Application;

/**
 * {@link HeartbeatController} implementation that controls the {@link HeartbeatService} instance.
 * 
 */
public final class ServiceHeartbeatController implements HeartbeatController {
    
    private final Application application;

    /**
     * Default constructor.
     * 
     * @param application not null application instance.
     */
    public ServiceHeartbeatController(final Application application) {
        this.application = application;
    }
    
    /**
     * Each call sends one intent. Calls must be paired because the service counts starts against
     * stops.
     */
    @Override
    public final void start() {
        HeartbeatService.start(application);
    }
    
    @Override
    public final void stop() {
        HeartbeatService.stop(application);
    }
}
