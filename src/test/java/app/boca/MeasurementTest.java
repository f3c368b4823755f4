package app.boca;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.content.res.Resources;

import nds.boca.util.PhotoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The ruler calibration and wound size rules of PhotoUtil. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeasurementTest {

	/** A 480x640 photo: grey skin, a red ruler mark (mw x mh px) in the ruler box, a red wound (ww x wh px). */
	static Bitmap photo(int mw, int mh, int ww, int wh) {
		Bitmap bmp = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawColor(Color.rgb(180, 170, 160));
		Paint red = new Paint();
		red.setColor(Color.rgb(220, 40, 40));
		c.drawRect(24, 500, 24 + mw, 500 + mh, red);
		c.drawRect(230, 110, 230 + ww, 110 + wh, red);
		return bmp;
	}

	@Test
	public void woundSizeIsScaledByTheRulerOnEachAxis() {
		org.robolectric.shadows.ShadowLog.stream = System.out; PwtConfig.setEngineeringMode(true);
		Bitmap bmp = photo(80, 60, 120, 90);
		PhotoUtil.cropRuler(bmp);
		assertEquals(80, PhotoUtil.getPixelsIn2cmWidth(), 0);
		assertEquals(60, PhotoUtil.getPixelsIn2cmLength(), 0);
		PhotoUtil.highlightWound(PhotoUtil.normalize(PhotoUtil.cropWound(bmp)));
		assertEquals(3.0, PhotoUtil.getWoundWidth(), 0.001);
		assertEquals(3.0, PhotoUtil.getWoundHeight(), 0.001);
	}
}
