/*
 * Builds analytics reporter sessions for one target server and keeps them in step with login
 * state. The constructor sets up shared product and device property writers, a network gate and a
 * single-thread executor, and every session receives these. createSession picks the session type
 * by whether a login token is present, gives the session a fresh processor chain and a new sender,
 * and tracks it weakly. onLogin and onLogout update the stored credentials and pass the change to
 * every tracked session still alive.
 */
package com.ralnevan.android.analytics.internal;

import android.content.Context;

import com.ralnevan.android.analytics.IEventReporter;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.network.util.RequestGate;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpHost;

/**
 * Creates event reporter sessions and updates them on login and logout.
 *
 */
public final class EventReporterSessionFactory {

	/**
	 * Enum containing the target servers.
	 */
	public static enum TargetServer {
		/**
		 * Represents the sandbox server
		 */
		sandbox,

		/**
		 * Represents the staging server
		 */
		staging,

		/**
		 * Represents the production server
		 */
		production
	}

	/**
	 * Writers shared by all sessions; createEventProcessors copies them into each new chain.
	 */
	private List<PropertyWriter> baseProviders = new ArrayList<PropertyWriter>(); 

	/**
	 * Used as a weak set: sessions drop out once nothing else references them, and the Void values
	 * are always null.
	 */
	private WeakHashMap<IEventReporterSession,Void> sessions = new WeakHashMap<IEventReporterSession,Void>();

	/**
	 * Set by onLogin and cleared by onLogout; a non-null token selects the logged-in session type.
	 */
	String sessionToken;
	long userId;

	private TargetServer targetServer;
	private Context context;
	private RequestGate networkManager;
	private ExecutorService executor;
	String webViewBaseUrl;
	public EventReporterSessionFactory(TargetServer targetServer, String regionId, String appId, String appVersion, String ndkVersion, String webviewBaseURL, Context context) throws IEventReporter.EventReportException {
		this.targetServer = targetServer;
		this.webViewBaseUrl = webviewBaseURL;

		ProductInfo productInfo = new ProductInfo(regionId, appId, appVersion, ndkVersion);
		this.baseProviders.add(productInfo);
		DeviceInfo deviceInfo = new DeviceInfo(context);
		this.baseProviders.add(deviceInfo);

		this.context = context;

		networkManager = new RequestGate(context);
	    networkManager.mergeInBackground("analytics");
		// With one thread, work submitted by all sessions runs one task at a time, in submission
		// order.
		executor = Executors.newFixedThreadPool(1);
	}

	public final synchronized IEventReporterSession  createSession(String key) throws IEventReporter.EventReportException {
		List<PropertyWriter> processors = createEventProcessors();

		IEventReporterSession session;
		// The token and user id are read under the factory lock, so each session is built with a
		// matching pair even if onLogin runs next.
		if(sessionToken != null)
		{
			long currentSessionUserId = userId;
			String currentSessionToken = sessionToken;
			// Creates an event reporter session that tracks the user ID and token.
			session = new EventReporterSession(executor, createReporter(), processors, currentSessionUserId, currentSessionToken, key, this.webViewBaseUrl, context);
		}
		else		
		{
			// Creates an event reporter session that does not track the user ID and token.
			session = new ReporterSession(executor, createReporter(), processors, key, this.webViewBaseUrl, context);
		}
		    synchronized(this) {
		        this.sessions.put(session, null);
		    }

		return session;
	}

	/**
	 * The chain runs base writers first, then sequence, timing, sanitizer and validator. Each call
	 * makes new instances of the last four, so those four are not shared between sessions.
	 */
	private List<PropertyWriter> createEventProcessors() {
		List<PropertyWriter> result = new ArrayList<PropertyWriter>();

		result.addAll(this.baseProviders);
		result.add(new SequenceContributor());
		result.add(new TimingContributor());
		result.add(new FieldSanitizer());
		result.add(new PayloadValidator());

		return result;
	}

	private BatchRequestSender createReporter() throws IEventReporter.EventReportException {
	    HttpHost destination;
	    try{
	        // Staging maps to the same host as sandbox, and only production differs. The default
	        // branch and the catch turn any other value into an EventReportException.
	        switch (targetServer) {
	        case sandbox:
                destination = new HttpHost("analytics-sandbox.example", 443, "https");
	            break;
	        case staging:
                destination = new HttpHost("analytics-sandbox.example", 443, "https");
	            break;
	        case production:
                destination = new HttpHost("analytics.example", 443, "https");
	            break;
	        default:
	            throw new Exception("Unsupport target server value:" + targetServer.toString());
	        }
	    }catch(Exception e){
	        throw new IEventReporter.EventReportException("Error getting http host", e);
	    }

	    // Each session gets its own sender, but all the senders share one network gate.
	    NgPipesSender senderImpl = new NgPipesSender(destination, this.context);
	    return new BatchSender(senderImpl, networkManager);
	}

	public final void onLogin(long newUserId, String newSessionToken) {
	    synchronized(this) {
            this.userId = newUserId;
            this.sessionToken = newSessionToken;
            // A session that reports it is already logged in only causes a warning, and the loop
            // carries on with the rest.
            for(IEventReporterSession session : this.sessions.keySet()) {
                try {
                    session.login(newUserId, newSessionToken);
                } catch (IEventReporterSession.AlreadyLoggedInException e) {
                    Logger.warn("EventReporterSessionFactory", "Already logged in for a analytics session.");
                }
            }
	    }
	}

	public final void onLogout() {
	    synchronized(this) {
            this.userId = 0;
            this.sessionToken = null;
            for(IEventReporterSession session : this.sessions.keySet()) {
                try {
                    session.logout();
                } catch (IEventReporter.EventReportException e) {
                    Logger.error("EventReporterSessionFactory", "EventReportException", e);
                }
            }
	    }
	}
}
