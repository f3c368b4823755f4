// Stand-in for the Android-only OpenCV class org.opencv.android.Utils
// (no JVM build is served): Bitmap <-> Mat conversion and loading a resource into a Mat.
package org.opencv.android;

import android.content.Context;
import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.imgcodecs.Imgcodecs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

	/** Mat := rows=height, cols=width, CV_8UC4 in R,G,B,A order. */
	public static void bitmapToMat(Bitmap bmp, Mat mat) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] px = new int[w * h];
		bmp.getPixels(px, 0, w, 0, 0, w, h);
		byte[] b = new byte[px.length * 4];
		for (int i = 0; i < px.length; i++) {
			b[4 * i] = (byte) (px[i] >> 16);
			b[4 * i + 1] = (byte) (px[i] >> 8);
			b[4 * i + 2] = (byte) px[i];
			b[4 * i + 3] = (byte) (px[i] >>> 24);
		}
		mat.create(h, w, CvType.CV_8UC4);
		mat.put(0, 0, b);
	}

	/** Writes a gray, RGB or RGBA Mat of the bitmap's size into the bitmap. */
	public static void matToBitmap(Mat mat, Bitmap bmp) {
		int w = bmp.getWidth(), h = bmp.getHeight(), n = mat.channels();
		// A size or type mismatch throws IllegalArgumentException here, and the bitmap's config is
		// never checked; OpenCV's version fails a native assertion instead and accepts only
		// RGBA_8888 or RGB_565 bitmaps.
		if (mat.rows() != h || mat.cols() != w || mat.depth() != CvType.CV_8U || n == 2 || n > 4) {
			throw new IllegalArgumentException("Mat " + mat + " does not fit bitmap " + w + "x" + h);
		}
		byte[] b = new byte[w * h * n];
		mat.get(0, 0, b);
		int[] px = new int[w * h];
		for (int i = 0; i < px.length; i++) {
			int r = b[n * i] & 0xff;
			int g = n == 1 ? r : b[n * i + 1] & 0xff;
			int bl = n == 1 ? r : b[n * i + 2] & 0xff;
			int a = n == 4 ? b[n * i + 3] & 0xff : 0xff;
			px[i] = a << 24 | r << 16 | g << 8 | bl;
		}
		bmp.setPixels(px, 0, w, 0, 0, w, h);
	}

	/** Decodes a drawable or raw resource, unchanged (BGR[A] order). */
	public static Mat loadResource(Context context, int resourceId) throws IOException {
		InputStream is = context.getResources().openRawResource(resourceId);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int len; (len = is.read(buf)) != -1;) {
			os.write(buf, 0, len);
		}
		is.close();
		return Imgcodecs.imdecode(new MatOfByte(os.toByteArray()), Imgcodecs.IMREAD_UNCHANGED);
	}
}
