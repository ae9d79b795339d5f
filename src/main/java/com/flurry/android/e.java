package com.flurry.android;

import android.content.Context;

final class e
  implements Runnable
{
  private FlurryAgent c;
  private Context a;
  private boolean b;

  e(FlurryAgent agent, Context context, boolean flag)
  {
    this.c = agent;
    this.a = context;
    this.b = flag;
  }

  @Override
  public final void run()
  {
    // access$1000 runs only while q_2 is false, and always before access$1600.
    if (!this.c.q_2)
      FlurryAgent.access$1000(this.c, this.a);
    FlurryAgent.access$1600(this.c, this.a, this.b);
  }
}
