/*
 * Closes the given activity when any button of the dialog it is attached to is clicked, whichever
 * button that is.
 */
package com.bj.soft.hreader.reader;

import android.app.Activity;
import android.content.DialogInterface;

final class ActivityFinishListener  implements DialogInterface.OnClickListener
{
	private final Activity activity;

	ActivityFinishListener(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		this.activity.finish();
	}
}
