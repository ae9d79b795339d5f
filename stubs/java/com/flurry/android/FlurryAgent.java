// Stands in for the analytics service's agent (sessions and events), which can't be had here: it only keeps what it is given.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the sessions started and ended and the events logged, so that they can be seen.
 */
public final class FlurryAgent {

	private static final FlurryAgent agent = new FlurryAgent();
	private static final List<String> sessions = new ArrayList<String>();
	private static final List<String> events = new ArrayList<String>();
	private static Map<String, String> lastParameters;

	/** Whether the agent was initialised; read by SessionStartTask. */
	boolean initialized;
	private String apiKey;
	private String givenKey;

	private FlurryAgent() {
	}

	public static synchronized void onStartSession(Context context, String apiKey) {
		agent.givenKey = apiKey;
		new SessionStartTask(agent, context, true).run();
	}

	public static synchronized void onEndSession(Context context) {
		// Ending a session only records "end:" with the context's class name.
		sessions.add("end:" + context.getClass().getSimpleName());
	}

	public static synchronized void logEvent(String eventId, Map<String, String> params) {
		events.add(eventId);
		lastParameters = params;
	}

	/** Initialises the agent once: remembers the api key. */
	static synchronized void initialize(FlurryAgent agent, Context context) {
		// Only the first key given since the last reset is kept: a later onStartSession changes
		// givenKey, but apiKey stays as it was.
		if (!agent.initialized) {
			agent.apiKey = agent.givenKey;
			agent.initialized = true;
		}
	}

	/** Records a started session. */
	static synchronized void startSession(FlurryAgent agent, Context context, boolean flag) {
		sessions.add("start:" + context.getClass().getSimpleName());
	}

	public static synchronized List<String> getSessions() {
		return new ArrayList<String>(sessions);
	}

	public static synchronized List<String> getEvents() {
		return new ArrayList<String>(events);
	}

	public static synchronized Map<String, String> getLastParameters() {
		return lastParameters;
	}

	public static synchronized String getApiKey() {
		return agent.apiKey;
	}

	public static synchronized void reset() {
		sessions.clear();
		events.clear();
		lastParameters = null;
		agent.initialized = false;
		agent.apiKey = null;
		agent.givenKey = null;
	}
}
