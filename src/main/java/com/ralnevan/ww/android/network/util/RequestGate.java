package com.ralnevan.ww.android.network.util;

import android.content.Context;

import java.util.concurrent.Semaphore;

/**
 * Takes a permit and holds it until it gets released
 */
public final class RequestGate
{
    private Semaphore slots = new Semaphore(1);
    private RequestDatabaseHelper handler;

    public RequestGate(Context context)
    {
        this.handler = new RequestDatabaseHelper(context);
    }

    public final boolean tryEnter()
    {
        return this.slots.tryAcquire(1);
    }
    
    public final void release()
    {
        this.slots.release();
    }
    
    public final void runInBackground(final String data)
    {
       new Thread(new Runnable() {
		@Override
		public final void run() {
			handler.mergeRequests(data);
		}
	   }).start();
    }
    
    public final void send(final String url, String parameter)
    {
        this.handler.enqueue(url, parameter);
    }
    
    public final Request getSession()
    {
        return this.handler.nextRequest();
    }
    
    public final void setRetryCount(int id)
    {
    	this.handler.remove(id);
    }
}
