/*
 * Turns one camera preview frame into a saved photo, then opens WoundScanActivity with it. Work
 * happens only when the frame is non-null, activity.readyToSavePicture is set and the preview
 * format is NV21. The frame is then JPEG-compressed, decoded, rotated 90 degrees and written by
 * TakePictureActivity.savePhoto, whose returned name goes into the intent. The flag is cleared
 * after a save attempt, so later frames are skipped until SnapshotListener sets it again.
 */
package app.boca;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import nds.boca.util.Logger;

class PreviewFrameCallback implements Camera.PreviewCallback {
	final TakePictureActivity activity;

	PreviewFrameCallback(TakePictureActivity activity){
		this.activity = activity;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if(data != null){

			if (activity.readyToSavePicture  == true) {
				
				// Format and size come from the camera's current parameters, so data must match
				// that preview size. An NV21 frame has w*h luma bytes plus w*h/2 chroma bytes,
				// e.g. 640x480 gives 460800 bytes.
				Camera.Parameters paras = camera.getParameters();
				int imageFormat = paras.getPreviewFormat();
				Logger.info(TakePictureActivity.TAG, TakePictureActivity.TAG+"<--Image Format: "
				                + imageFormat);
				Logger.info(TakePictureActivity.TAG, TakePictureActivity.TAG+"<-- CameraPreviewCallback data length:"
				                + data.length);
				
				if(imageFormat == ImageFormat.NV21) {
					// NV21格式支持此jpeg转换函数
					int w = paras.getPreviewSize().width;
					int h = paras.getPreviewSize().height;
					// The rect covers the whole frame, so compressToJpeg encodes every pixel at
					// JPEG quality 50 into baos.
					Rect rect = new Rect(0, 0, w, h);
					YuvImage yuvImg = new YuvImage(data, ImageFormat.NV21, w, h, null);
					
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					Bitmap curBitmap = null;
					if (yuvImg.compressToJpeg(rect, 50, baos)) {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						opts.inPreferredConfig = Bitmap.Config.RGB_565;
						opts.inDither = false;
						opts.inPurgeable = true;
						opts.inInputShareable = true;
						
						int maxSide = Math.max(opts.outHeight, opts.outWidth);
						int scale = 1;
						// Finds the smallest scale at which maxSide shifted right by scale-1 is at
						// most 2048. For example, maxSide 5000 gives 5000, then 2500, then 1250,
						// ending at scale 3. The result is stored in opts.inSampleSize and logged.
						do {
							if ((maxSide >> scale - 1) <= 2048) {
								break;
							}
							scale++;
						} while (true);

						opts.inSampleSize = scale;
						Logger.debug(
								TakePictureActivity.TAG,
								TakePictureActivity.TAG
								                + "<--- opts.inSampleSize(scale) = "
								                + scale);
						
					// Decodes the JPEG bytes in baos back into a Bitmap so the frame can be
					// rotated.
					curBitmap = BitmapFactory.decodeByteArray(
							baos.toByteArray(), 0, baos.size());
					
					try {
						baos.flush();
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					// ---------------------------------------------
					// STEP 5.1 - rotate bitmap by 90 degrees
					// ---------------------------------------------
					Matrix matrix = new Matrix();
					// Rotating by 90 degrees with filtering swaps the dimensions, e.g. a 640x480
					// frame becomes a 480x640 mBitmap.
					matrix.postRotate(90);
					Bitmap mBitmap = Bitmap.createBitmap(curBitmap, 0, 0, 
							curBitmap.getWidth(), curBitmap.getHeight(), matrix, true);
					Logger.info(TakePictureActivity.TAG, TakePictureActivity.TAG+"<---isReadytoSavePicture="+activity.readyToSavePicture);

					// 标志位为true，则保存照片到本地文件系统
					if (activity.readyToSavePicture) {
						try {
							// ---------------------------------------------
							// STEP 5.2 - save bitmap
							// ---------------------------------------------
							String photo_Name = TakePictureActivity.savePhoto(activity.appContext, mBitmap);
							mBitmap.recycle();

							Logger.debug(
									TakePictureActivity.TAG,
									TakePictureActivity.TAG
									                + "<-- After Picture is taken successfully....Go WoundScan");
							
							 //----------------------------------------
							 //STEP xx - start activity
							 //----------------------------------------
							 Intent photo2Measure = new Intent(activity.getApplicationContext(), WoundScanActivity.class);
							 // If WoundScanActivity is already in the task, CLEAR_TOP closes the
							 // activities above it. The extras carry the processing id and the
							 // saved photo name.
							 photo2Measure.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							 photo2Measure.putExtra("PatientProcessingId", TakePictureActivity.patientProcessingId);
							 photo2Measure.putExtra("PatientPhoto", photo_Name);  //put snapshot photo path			
							 activity.startActivity(photo2Measure);

						} catch (IOException e) {
							e.printStackTrace();
							
							Logger.info(TakePictureActivity.TAG, TakePictureActivity.TAG+"<----Image Format: "+
											imageFormat);
						}
						// Cleared whether or not savePhoto threw, so a failed save is not retried
						// on the next frame. It stays set when JPEG compression fails.
						activity.readyToSavePicture = false;
					}// the end of if(isReadytoSavePicture)
					// 必须释放资源，否则会出现OutOfMemoryError！
					mBitmap.recycle();
				}
				// 必须释放资源，否则会出现OutOfMemoryError！
				if (curBitmap != null) {
					curBitmap.recycle();
				}
				// 调用相关函数，尽早释放资源
				System.runFinalization();
				// 请求系统做垃圾回收方面的努力
				Runtime.getRuntime().gc();
				System.gc();
			}// the end of if(imageFormat == ImageFormat.NV21) {
		}// the end of if(isReadytoSavePicture)
	}// the end of if(data != null)
	}//the end of "onPreviewFrame"
}
