/*
 * Runs a FlurryAgent session start for a context: it calls the agent's one-time initialize only
 * while the agent's initialized flag is still false, then passes the flag argument unchanged to
 * startSession.
 */
package com.flurry.android;

import android.content.Context;

final class SessionStartTask
  implements Runnable
{
  private FlurryAgent agent;
  private Context context;
  private boolean flag;

  SessionStartTask(FlurryAgent agent, Context context, boolean flag)
  {
    this.agent = agent;
    this.context = context;
    this.flag = flag;
  }

  @Override
  public final void run()
  {
    // initialize runs only while initialized is false, and always before startSession.
    if (!this.agent.initialized)
      FlurryAgent.initialize(this.agent, this.context);
    FlurryAgent.startSession(this.agent, this.context, this.flag);
  }
}
