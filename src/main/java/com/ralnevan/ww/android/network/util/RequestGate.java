/*
 * Pairs a one-permit semaphore with a RequestDatabaseHelper that stores queued requests by type.
 * tryEnter and release let one holder at a time through without blocking. enqueue, nextRequest and
 * remove pass straight to the helper on the caller's thread, while mergeInBackground runs the
 * helper's merge on a new thread.
 */
package com.ralnevan.ww.android.network.util;

import android.content.Context;

import java.util.concurrent.Semaphore;

/**
 * Takes a permit and holds it until it gets released
 */
public final class RequestGate
{
    /**
     * Starts with one permit, so only one tryEnter succeeds until release is called.
     */
    private Semaphore slots = new Semaphore(1);
    private RequestDatabaseHelper handler;

    public RequestGate(Context context)
    {
        this.handler = new RequestDatabaseHelper(context);
    }

    public final boolean tryEnter()
    {
        // Returns false at once when the permit is taken; each true result should be matched by
        // exactly one release.
        return this.slots.tryAcquire(1);
    }
    
    public final void release()
    {
        this.slots.release();
    }
    
    public final void mergeInBackground(final String type)
    {
       // A new thread is started on every call and never joined, so the merge may still be running
       // when this method returns, and two calls can overlap.
       new Thread(new Runnable() {
		@Override
		public final void run() {
			handler.mergeRequests(type);
		}
	   }).start();
    }
    
    public final void enqueue(final String type, String payload)
    {
        this.handler.enqueue(type, payload);
    }
    
    public final Request nextRequest()
    {
        return this.handler.nextRequest();
    }
    
    public final void remove(int id)
    {
    	this.handler.remove(id);
    }
}
