// Stand-in for the barcode scanner screen (a camera device): instead of camera frames it decodes
// the picture file named by the system property boca.scan.image with zxing core.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		if ("ONE_D_MODE".equals(getIntent().getStringExtra("SCAN_MODE"))) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
					BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED,
					BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF,
					BarcodeFormat.CODABAR));
		}
		String path = System.getProperty("boca.scan.image");
		Bitmap bmp = path == null ? null : BitmapFactory.decodeFile(path);
		// Without the property, or when the file cannot be decoded, this finishes at once with no
		// result set, so the caller gets RESULT_CANCELED; zxing's real scanner stays open on its
		// camera preview instead.
		if (bmp != null) {
			int w = bmp.getWidth(), h = bmp.getHeight();
			int[] px = new int[w * h];
			bmp.getPixels(px, 0, w, 0, 0, w, h);
			try {
				Result r = new MultiFormatReader().decode(
						new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))), hints);
				Toast.makeText(this, r.getText(), Toast.LENGTH_LONG).show();
				setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", r.getText())
						.putExtra("SCAN_RESULT_FORMAT", r.getBarcodeFormat().toString()));
			} catch (NotFoundException e) {
				setResult(RESULT_CANCELED);
			}
		}
		finish();
	}
}
