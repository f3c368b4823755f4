/*
 * Opens MainActivity for any click it receives, without checking which view was clicked.
 */
package app.boca;

import android.content.Intent;
import android.view.View;

public class HelpActivityClickListener implements View.OnClickListener 
{
	private final HelpActivity activity;

    public HelpActivityClickListener(HelpActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onClick(View v) 
	{
			Intent intent_help_MainActivity = new Intent(activity, MainActivity.class);
			activity.startActivity(intent_help_MainActivity);
	}
}
