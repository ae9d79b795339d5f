/*
 * Dialog button handler that calls RateReminder.resetReminder and then cancels the dialog without
 * opening anything.
 */
package com.tallerex.appirater;

import android.content.Context;
import android.content.DialogInterface;

final class RemindLaterListener
  implements DialogInterface.OnClickListener
{
  final Context context;

  RemindLaterListener(Context context)
  {
    this.context = context;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    RateReminder.resetReminder(this.context);
    // Unlike dismiss, cancel also notifies any cancel listener set on the dialog.
    dialog.cancel();
  }
}
