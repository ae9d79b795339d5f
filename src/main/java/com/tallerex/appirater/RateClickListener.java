/*
 * Dialog button handler that calls RateReminder.resetReminder, opens the stored URL with a VIEW
 * intent, then closes the dialog.
 */
package com.tallerex.appirater;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class RateClickListener
  implements DialogInterface.OnClickListener
{
  final Context context;
  final String url;

  RateClickListener(Context context, String url)
  {
    this.context = context;
    this.url = url;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // The reset runs before the activity launch, so it still takes effect if startActivity throws.
    RateReminder.resetReminder(this.context);
    Uri uri = Uri.parse(this.url);
    Intent intent = new Intent("android.intent.action.VIEW", uri);
    this.context.startActivity(intent);
    dialog.dismiss();
  }
}
