/*
 * Counts app launches in the "apprater" preferences and asks the user for a store rating once at
 * least three launches have happened and three days have passed since the first recorded launch.
 * Choosing Rate or "No, thanks" sets a flag that stops all later counting and prompts. "Remind me
 * later" changes nothing, so the dialog comes back on every later launch that passes both checks.
 */
package com.dorteza.zibaobao;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRater {

    /**
     * Meant to run once per launch; for example, a first launch on day 0 and a third on day 1 show
     * nothing, and a fourth launch on day 3 shows the dialog.
     */
    static public void rateIfDue(final Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
	    
		// Once the opt-out flag is set, the count is no longer updated either.
		if (prefs.getBoolean("dontshowagain", false)) return;
	    
		SharedPreferences.Editor editor = prefs.edit();
	    
		long launchCount = prefs.getLong("launch_count", 0);
		launchCount += 1;
		editor.putLong("launch_count", launchCount);
	    
		// Zero means no first launch is stored yet, so the first call records the current time.
		Long dateFirstLaunch = prefs.getLong("date_firstlaunch", 0);
			
		if (dateFirstLaunch == 0) 
		{
			dateFirstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", dateFirstLaunch);
		}
	    
		if (launchCount >= 3)
		{
			// enough launches; also require three days since the first launch
			if (System.currentTimeMillis() >= dateFirstLaunch + (3 * 24 * 60 * 60 * 1000))
				showRateDialog(context, editor);
		}
	    
		// Commits the count and the first-launch time; the dialog buttons commit their own flag
		// separately through the same editor.
		editor.commit();
    }
	
    /**
     * A null editor still shows the dialog, but neither choice is remembered.
     */
    static public void showRateDialog(final Context context, final SharedPreferences.Editor editor) 
	{
        new AlertDialog.Builder(context)
            .setTitle("Rate 新加坡小学华文字卡")
            .setMessage("If you think 新加坡小学华文字卡 is useful, please take a moment to rate it. Thanks for your support!")
            .setPositiveButton("Rate 5 Stars", new DialogInterface.OnClickListener() 
			{
                public void onClick(DialogInterface dialog, int which) 
				{
					if (editor != null)
					{
						editor.putBoolean("dontshowagain", true);
						editor.commit();
					}
					
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dorteza.zibaobao")));
                }
            })
            .setNegativeButton("Remind me later", new DialogInterface.OnClickListener() 
			{
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
            })
            .setNeutralButton("No, thanks", new DialogInterface.OnClickListener() 
			{
                public void onClick(DialogInterface dialog, int which) 
				{
					if (editor != null)
					{
						editor.putBoolean("dontshowagain", true);
						editor.commit();
					}
                }
            })
            .setIcon(android.R.drawable.ic_dialog_info)
            .show();
    }
}
