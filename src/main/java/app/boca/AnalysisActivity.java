/*
 * Shows one image view under an action bar with an Up arrow, and fills it from an image the user
 * picks. pickImage starts the system content chooser with request code 1. When the result arrives,
 * onActivityResult opens the returned URI, decodes it into a bitmap and shows it, recycling the
 * bitmap from the previous pick. The Up arrow starts PatientListActivity.
 */
package app.boca;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class AnalysisActivity extends Activity {

	private final String code = "AA";

	private ImageView imageView;
	/**
	 * Holds the bitmap from the latest pick, so the next pick can recycle it.
	 */
	private Bitmap selectedBitmap;

	private void configureActionBar() {

		ActionBar actionBar = getActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.tab_analysis_name);
		actionBar.setSubtitle("Analysis for patients");
	}


	//PickImage 항목이 호출되면, 이 함수에서 처리할 것!!
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 1 is the one pickImage passes; a cancelled pick or any other request leaves
		// the current image untouched.
		if (resultCode == RESULT_OK && requestCode == 1) {
			InputStream inputStream = null;

			try {
				if (selectedBitmap != null) {
					// The previous image is recycled before a new one is decoded, so only one
					// picked bitmap is kept; the view lets go of it first, in case the pick fails.
					imageView.setImageBitmap(null);
					selectedBitmap.recycle();
				}

				inputStream = getContentResolver().openInputStream(
						data.getData());
				// decodeStream returns null when the content is not a decodable image, which
				// leaves the view empty and selectedBitmap null.
				selectedBitmap = BitmapFactory.decodeStream(inputStream);
				imageView.setImageBitmap(selectedBitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				// This runs whether decoding succeeded or not, so an opened stream is closed even
				// if a later step throws.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_analysis);
		imageView = (ImageView) findViewById(R.id.iv_Analysis_Image);
		configureActionBar();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated here; returning true still lets an empty options menu be shown.
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean retE = true;
		switch (item.getItemId()) {

		case android.R.id.home:
			Intent newIntent = new Intent(getApplicationContext(),
					PatientListActivity.class);

			startActivity(newIntent);
			break;
		default:
			retE = super.onOptionsItemSelected(item);
			break;
		}

		return retE;

	}




	//About Pick image using gallery.
	public void pickImage(View view) {
		// ACTION_GET_CONTENT with CATEGORY_OPENABLE asks only for content that can be opened as a
		// stream, which onActivityResult needs for openInputStream.
		Intent photoPickerIntent = new Intent();
		photoPickerIntent.setType("image/*");
		photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
		photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(photoPickerIntent, 1);
	}


}
