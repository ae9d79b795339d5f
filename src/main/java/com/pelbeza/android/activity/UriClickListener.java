/*
 * Opens the stored Uri with an ACTION_VIEW intent from the course catalog when a dialog button is
 * pressed. The which argument is ignored, so every button this listener is attached to does the
 * same.
 */
package com.pelbeza.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class UriClickListener implements DialogInterface.OnClickListener
{
    final CourseCatalogActivity activity;
    final Uri uri;

    UriClickListener(CourseCatalogActivity courseCatalogActivity, Uri uri)
    {
        activity = courseCatalogActivity;
        this.uri = uri;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }
}
