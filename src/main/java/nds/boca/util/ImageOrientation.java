/*
 * Works out how far a content Uri's image is turned clockwise. It reads the MediaStore orientation
 * column first, and falls back to the EXIF orientation tag read from the image stream when that
 * column gives nothing or the query throws.
 */
package nds.boca.util;

import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.InputStream;

/**
 * Clockwise rotation of a picked image, from its MediaStore row or else its EXIF orientation.
 */
public class ImageOrientation {

	/** @return 0, 90, 180 or 270; 0 when the image tells nothing */
	public static int getRotation(Context context, Uri uri) {
		try {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
			if (cursor != null) {
				try {
					// An empty cursor or a null column falls through to the EXIF read, and the
					// finally block closes the cursor even on the early return.
					if (cursor.moveToFirst() && !cursor.isNull(0)) {
						return cursor.getInt(0);
					}
				} finally {
					cursor.close();
				}
			}
		} catch (Exception e) {
			// not a MediaStore row: read the EXIF below
		}
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				// Any other value, normal or mirrored ones included, counts as 0.
				default:
					return 0;
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return 0;
		}
	}
}
