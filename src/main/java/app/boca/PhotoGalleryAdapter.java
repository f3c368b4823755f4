/*
 * Binds photo records to list rows showing the file name, the patient folder with capture time,
 * and a down-sampled thumbnail. Each item is a HashMap whose Folder and FileName strings getView
 * joins into the image path; it parses the capture time out of the file name and decodes the file
 * on the calling thread. Rows are recycled through a PhotoRowHolder stored in each view's tag.
 */
package app.boca;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import nds.boca.util.Logger;

// | ###PhotoGalleryAdapter.java
// |List adapter showing the patient photos with a thumbnail, the file name and a description
public class PhotoGalleryAdapter extends ArrayAdapter 
{
	
	// |Start by initalizing our Log Tag, ArrayLists, and Contexts
		private static Context context;		
		/**
		 * Static like context and layoutId, so each construction replaces them for every instance;
		 * getItemMap reads this list directly, not through ArrayAdapter.
		 */
		private static ArrayList items;
		private static int layoutId;
		private static PhotoGalleryAdapter instance = null;
		private final String logTag = "PG_LAC";
		
		// | Our main constructor
		public PhotoGalleryAdapter(Context context, int layoutId, ArrayList items) 
		{
			super(context,layoutId,items);
			PhotoGalleryAdapter.context = context;
			PhotoGalleryAdapter.items = items;
			PhotoGalleryAdapter.layoutId = layoutId;
		}
		
		// | This method assists with the binding of our fields from our ListRows
		@SuppressWarnings({ "unchecked" })
		public HashMap getItemMap(int position) {
			// Throws ClassCastException if the element is not a HashMap.
			return (HashMap) items.get(position);
		}
		
	    public int getCount() {
	        return super.getCount();
	    }
	 
	    public Object getItem(int item) {
	        return getItemMap(item);
	    }
	 
	    public long getItemId(int position) {
	        return position;
	    }
	    
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			
			
			
			// The parent must be a ListView or the cast throws; focus is switched off on it each
			// time a row is bound.
			ListView li = (ListView) parent;
			li.setFocusable(false);
			li.setFocusableInTouchMode(false);
			 
			PhotoRowHolder listRowHolder = null;			
			
		    	if (convertView == null)
		    	{
		    		
		    		// Inflating through getLayoutInflater requires the static context to be an
		    		// Activity.
		    		Activity activity = (Activity) context;	
		    	 	// |layout inflater for list item
					LayoutInflater inflater = activity.getLayoutInflater();
					 
					convertView = inflater.inflate(R.layout.list_row_patientphoto, parent, false);
					listRowHolder = new PhotoRowHolder(this);
					
					// |file
					listRowHolder.thumbnail = (ImageView)convertView.findViewById(R.id.iv_PhotoGallery_ListRow);

					// |Headline
					listRowHolder.headline = (TextView)convertView.findViewById(R.id.tv_PhotoGallery_ListRow_Headline);

					// |Description
					listRowHolder.description = (TextView)convertView.findViewById(R.id.tv_PhotoGallery_ListRow_Description);

			        convertView.setTag(listRowHolder);
		    	}
		        else
		        {
		        	// A recycled row reuses the holder saved by setTag and skips the findViewById
		        	// lookups.
		        	listRowHolder = (PhotoRowHolder) convertView.getTag();		        	
		        }		        
		    

		        
		        
			// | Here we use a getItemMap so we can extract the information we need from the HashMap we have created
			HashMap listFileMap = getItemMap(position);
			String originalPhotoPatientColumn = (String) listFileMap.get("Folder");
			String originalPhotoFileColumn = (String) listFileMap.get("FileName");
			String originalPhotoPath = originalPhotoPatientColumn+File.separator+originalPhotoFileColumn;
			Logger.debug(logTag, logTag+"<---getView put file("+position+"/"+getCount()+"): "+originalPhotoPath);
			// The headline is the bare file name; the next line keeps only the last segment of
			// Folder, so .../Patients/123 gives 123.
			listRowHolder.headline.setText(originalPhotoFileColumn);
			
			// |Patient column + filename (headline)
			String photoPatient = originalPhotoPatientColumn.substring(originalPhotoPatientColumn.lastIndexOf(File.separator)+1);
			// The third underscore-separated part of FileName must start with at least 12 digits,
			// read as yyyyMMddHHmm and shown as yyyy-MM-dd, HH:mm; a name with fewer parts or a
			// shorter part throws.
			String photoDateTime = originalPhotoFileColumn.split("_")[2];
			String year = photoDateTime.substring(0, 4);
			String month = photoDateTime.substring(4, 6);
			String day = photoDateTime.substring(6, 8);
			String hour = photoDateTime.substring(8, 10);
			String minute = photoDateTime.substring(10, 12);
			String displayPhotoDateTime = year+"-"+month+"-"+day+", "+hour+":"+minute;
			String patientMsg = context.getResources().getString(R.string.PatientGallery_Msg_Patient);
			listRowHolder.description.setText(patientMsg+photoPatient+"\n"+displayPhotoDateTime);

			// |decode a down-sampled thumbnail
			BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inPreferredConfig = Bitmap.Config.RGB_565;   
	        options.inPurgeable = true;
	        options.inInputShareable = true;
	        // Decodes at 1/8 width and height, 1/64 of the pixels: a 2048x1536 photo becomes
	        // 256x192, at 2 bytes per pixel in RGB_565.
	        options.inSampleSize = 8;
	        
			// decodeFile returns null when the file is missing or undecodable, which leaves the
			// thumbnail blank.
			Bitmap bitmap = BitmapFactory.decodeFile(originalPhotoPath, options);
			
			listRowHolder.thumbnail.setImageBitmap(bitmap);
			
			return convertView;
		}
}
