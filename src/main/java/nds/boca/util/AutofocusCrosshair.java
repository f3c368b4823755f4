/*
 * A view that shows or hides an autofocus crosshair by switching its background between the
 * focus_crosshair_image drawable and no drawable. Its constructor takes AttributeSet, so it can be
 * inflated from a layout, which then fixes its size and position.
 */
package nds.boca.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.boca.R;

public class AutofocusCrosshair extends View
{
    public AutofocusCrosshair(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private void setDrawable(int drawable)
    {
        setBackgroundResource(drawable);
    }

    public void showCrosshair()
    {
         //draw the crosshair
    	 setDrawable(R.drawable.focus_crosshair_image);
    }

    public void hideCrosshair()
    {
        //clear the crosshair
    	setBackgroundDrawable(null);
    }


}
