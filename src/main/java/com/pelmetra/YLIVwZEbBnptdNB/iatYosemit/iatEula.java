/*
 * Gates the first start behind a licence dialog. show returns at once: true if the accepted flag
 * is already stored, otherwise false while a dialog showing the eula.txt asset stays up. Accept
 * stores the flag and Refuse finishes the activity.
 */
package com.pelmetra.YLIVwZEbBnptdNB.iatYosemit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** The licence agreement: shown at first start until the user accepts it. */
public class iatEula
{
	private static final String ASSET_EULA = "eula.txt";
	private static final String PREFERENCES_EULA = "eula";
	private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";

	public static boolean show(final Activity activity)
	{
		final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_EULA, Activity.MODE_PRIVATE);
		if(preferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false))
			return(true);

		// The dialog is not cancelable, so back or an outside touch cannot dismiss it and the user
		// must pick a button.
		new AlertDialog.Builder(activity)
			.setTitle("License Agreement")
			.setCancelable(false)
			.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					// commit writes synchronously, so the flag is stored before the click handler
					// returns.
					preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();
				}
			})
			.setNegativeButton("Refuse", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					activity.finish();
				}
			})
			.setMessage(readEula(activity))
			.show();
		return(false);
	}

	private static String readEula(Activity activity)
	{
		StringBuilder buffer = new StringBuilder();
		try
		{
			// Each line gets its '\n' back because readLine strips it; a read error ends reading
			// and keeps the lines read so far.
			BufferedReader in = new BufferedReader(new InputStreamReader(activity.getAssets().open(ASSET_EULA), "UTF-8"));
			String line;
			while((line = in.readLine()) != null)
				buffer.append(line).append('\n');
			in.close();
		}
		catch(Exception ex)
		{
		}
		return(buffer.toString());
	}
}
