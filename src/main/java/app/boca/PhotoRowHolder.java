package app.boca;

import android.widget.ImageView;
import android.widget.TextView;

// | ###PhotoRowHolder.java
// |Holds the views of one photo list row: the headline, the description and the thumbnail
final class PhotoRowHolder
{ 
	
	final PhotoGalleryAdapter adapter;

	// |headline in the design replaced by FileName
	TextView headline;
	TextView description;
	
	ImageView thumbnail;
	
	 /**
	  * Keeps the owning adapter. PhotoGalleryAdapter.getView() fills in the three views.
	  */
	 PhotoRowHolder(PhotoGalleryAdapter photoGalleryAdapter){ adapter = photoGalleryAdapter;}
	    	
}
