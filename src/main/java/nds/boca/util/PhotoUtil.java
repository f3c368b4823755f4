package nds.boca.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.boca.R;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

/**
 * Helpers for cropping, measuring and masking photos of a wound taken together with a 2 cm ruler.
 */
public class PhotoUtil {
	
	/**
	 * This single buffer is replaced by every cropRuler, highlightWound and normalize call, so
	 * those calls must not overlap.
	 */
	private static int pixels[];
	
	/**
	 * These fields hold the results of the last cropRuler and highlightWound calls. The getters
	 * read them, so both must run first, on crops of the same photo at the same resolution.
	 */
	private static double woundWidth =0, woundHeight = 0;
	private static int woundTop=0, woundBottom=0, woundRight=0, woundLeft = 0;
	private static int rulerTop = 0, rulerBottom=0, rulerRight = 0, rulerLeft=0;
	private static int pixelsIn2cmWidth=0 ;
	private static int pixelsIn2cmLength = 0;
	
	/**
	 * Constructor 
	 */
	public PhotoUtil(){
		

	}
	
	
	
	/**
	 * Wound width in cm, scaled by the ruler width measured in cropRuler.
	 */
	public static double getWoundWidth(){
				
		int pixel_in_woundWidth = woundRight - woundLeft;
		
		// The cast to double avoids integer division. For example, 150 px over a ruler of 300 px
		// per 2 cm gives 150 / 300 * 2 = 1.0 cm. If cropRuler found no ruler, pixelsIn2cmWidth is
		// 0 and the result is Infinity or NaN.
		woundWidth = ((double)pixel_in_woundWidth)/ pixelsIn2cmWidth*2; 
		Logger.debug("UtilPhoto", "UtilPhoto<---"+ "getWound_Width"+" [Right, Left, pixel_in_woundWidth, mWound_Width] = ["+woundRight+", "+woundLeft+", "+pixel_in_woundWidth+", "+ woundWidth +"]");
		return woundWidth;// (d)Width cm
	
	}
	
	/**
	 * This returns the int pixel count widened to double; it is 0 until cropRuler runs.
	 */
	public static double getPixelsIn2cmWidth(){
		return pixelsIn2cmWidth;
	}
	
	public static double getPixelsIn2cmLength(){
		return pixelsIn2cmLength;
	}
	
	/**
	 *  Crops the ruler area of the photo, detects the edges of the ruler and draws them.
	 * 
	 * @param bmp: The image in bitmap
	 * @return A bitmap of the cropped ruler area with the detected boundaries drawn in.
	 */
	public static Bitmap cropRuler(Bitmap bmp){

		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		float logicalDensity = dm.density;
		int scww = dm.widthPixels;
		int sche = dm.heightPixels;
		// This gives bitmap pixels per dp on each axis. For example, a 3000 px wide photo, a 1080
		// px screen and density 3 give pww of about 8.33, so 96dp is about 800 px.
		float pww = (float)bmp.getWidth() * logicalDensity / scww;
		float pwe = (float)bmp.getHeight() * logicalDensity / sche;
		Logger.info("UtilPhoto", "<----["+ "getCrop_Ruler logicalDensity" +"] = "+ logicalDensity+", (96)dp = "+ (int)Math.ceil(96 * logicalDensity) +" pixels");
			Logger.info("UtilPhoto", "<----["+ "getCrop_Ruler screen" +"]( w, h ) = ("+ scww+", "+sche+")");
			Logger.info("UtilPhoto", "<----["+ "getCrop_Ruler photo" +"] ( w, h ) = ("+ bmp.getWidth() +", "+bmp.getHeight()+")");
		Logger.info("UtilPhoto", "<----["+ "getCrop_Ruler p2d" +"] ( w, h )   = ("+ pww+", "+pwe+")");
		// The preset ruler is 96dp with an 8dp padding, placed at the bottom left of the photo.
		int w = (int)Math.ceil(96 * pww);
		int h = (int) Math.ceil(96 * pwe);
		int x = (int)Math.ceil(8 * pww);
		// The top of the crop is 112dp above the bottom, so the 96dp ruler area ends 16dp above
		// the bottom edge. Bitmap.createBitmap throws if the area leaves the photo.
		int y = bmp.getHeight() - (int)Math.ceil(112 * pwe );
		Logger.info("UtilPhoto", "<----getCrop_Ruler ["+ "x0, y0"+ ", w, h " +"] = ["+ x+", "+ y+", "+w+", "+h+"]");	
		Bitmap cropThisBmp = Bitmap.createBitmap( bmp, x, y, w, h);
		
		int width = cropThisBmp.getWidth();
		int height = cropThisBmp.getHeight();
		pixels = new int[width * height];
		cropThisBmp.getPixels(pixels, 0, width, 0, 0, width, height);

		// For how many white-space each pixel (row or line) in the image's width and height
		int[] nr_whitespace_in_line = new int[width];
		int[] nr_whitespace_in_row = new int[height];
	        
	    for(int line = 0; line < height; ++line){
	    	for(int idx = 0; idx < width; ++idx) {
	    		int thisR = (0xff & (pixels[line * width + idx] >> 16));
	    		int thisG = (0xff & (pixels[line * width + idx] >> 8));
	    		// Raising zero green or blue to 1 means a pure red pixel (255, 0, 0) scores 254,
	    		// not 255. highlightWound does not do this.
	    		if (thisG == 0) thisG = 1;
	    		int thisB = (0xff & (pixels[line * width + idx] ));
	    		if(thisB == 0) thisB = 1;
	    		
    			// Keep the pixel if the difference between [Red] value and [Green OR Blue] is GREATER than *this*
    			if (Math.min(thisR - thisG  , thisR - thisB ) > MINIMUM_WHITESPACE ){
    				pixels[line * width + idx] = 0xffff0000;   /* "Red" Color  */
    			} else pixels[line * width + idx] = 0;
	    		

				// Despite the names, nr_whitespace_in_line is indexed by column (idx) and
				// nr_whitespace_in_row by row, so "line" in the searches below means a column.
				if (pixels[line * width + idx] != 0 ) {
		    		++nr_whitespace_in_line[idx];
		    		++nr_whitespace_in_row[line];
		    	}
	    	}
	    }
	    
	    
	    int line = 0;	int row = 0;
	    // FILTER by minimum nr of whitespace needed to qualify a line
	    for( line = 0; line < width ; ++line ){
	    	// Columns with fewer than 22 marked pixels count as empty, so isolated specks cannot
	    	// start or extend an edge.
	    	if (nr_whitespace_in_line[line] < MINIMUM_WHITESPACE - 2)  nr_whitespace_in_line[line] = 0; 
	    }
	    for( row = 0; row < height; ++row) {
	    	if (nr_whitespace_in_row[row] < MINIMUM_WHITESPACE - 2)  nr_whitespace_in_row[row] = 0; 
	    }
	    int idx_rulerLeft = 0;
	    int idx_rulerRight = 0;
	    boolean found_idx_rulerLeft = false;
	    boolean found_idx_rulerRight = false;
	    // Stopping CHAIN_LENGTH before the end keeps line + offset (at most line + 32) inside the
	    // array. A crop 32 px wide or less skips the search, and both edges stay 0.
	    for( line = 0;  line < width - CHAIN_LENGTH /* offset for the look-ahead */ ; ++line) {
	    	
	    	int value = nr_whitespace_in_line[line];
	    	int nextValue = 0;
    		if (line == width - 1) nextValue = 0; else nextValue = nr_whitespace_in_line[line+1];
	    	 // nr of whitespace in next row

	    	// Search for the first line of the ruler.
	    	if (!found_idx_rulerLeft){
	    			    		
	    		// If column 0 is already marked, the edge is at 0 when the next 32 columns are
	    		// marked. The continue skips the transition test for column 0.
	    		if (line == 0 && value > 0) {
	    			// All of the following CHAIN_LENGTH lines must hold white-space.
	    			int count_notZero = 0;	    		    			
	    			for ( int offset = 1; offset <= CHAIN_LENGTH; ++ offset)
	    				if ( (nr_whitespace_in_line[line + offset]) > 0 ) ++count_notZero;
	    				
			    		if (count_notZero == CHAIN_LENGTH) {
			    				found_idx_rulerLeft = true;
			    				Logger.info("UtilPhoto", "UtilPhoto <--- " + "getCrop_Ruler" + " line[2, " + "idx_rulerLeft" + "] = " + line);
			    				idx_rulerLeft = line;
	    			}
	    			continue;
	    		}
			    		
	    		// From empty to white space: the ruler starts at the next line.
		    	if ( value == 0 && nextValue > value ) {
		    		int count_notZero = 0;
			    		for ( int offset = 1; offset <= CHAIN_LENGTH; ++ offset)
			    				if ( (nr_whitespace_in_line[line + offset]) > 0 ) ++count_notZero;
			    		if (count_notZero == CHAIN_LENGTH) {
			    				found_idx_rulerLeft = true;
				    			Logger.info("UtilPhoto", "UtilPhoto <--- " + "getCrop_Ruler" + " line[2, " + "idx_rulerLeft" + "] = " + line);
				    			idx_rulerLeft = line;
			    		}
		    	}
		    			
	    	} 
	    	// The way back; white space is followed by empty lines OR the end of the search range.
	    	else if (!found_idx_rulerRight) {
		    			
	    		// If no falling edge is found, the right edge is forced to the last searched
	    		// column. For example, width 800 gives 767.
	    		if (line == width - 1 - CHAIN_LENGTH) {
	    				found_idx_rulerRight = true;
		    			Logger.info("UtilPhoto", "UtilPhoto <--- " + "getCrop_Ruler" + " line[1, " + "idx_rulerRight" + "] assigned = " + line);				    				 	
		    			idx_rulerRight = line;
		    			break;

	    		} else if (value > nextValue && nextValue == 0) {
		    			int count_notZero = 0;
		    			for ( int i = 1; i <= CHAIN_LENGTH; ++ i)
		    				if ( (nr_whitespace_in_line[line + i]) == 0 ) ++count_notZero;

		    			if (count_notZero == CHAIN_LENGTH) {
		    				found_idx_rulerRight = true;
			    			Logger.info("UtilPhoto", "UtilPhoto <---" +"getCrop_Ruler" + " line[1, " + "idx_rulerRight" + "] = " + line);
			    			idx_rulerRight = line;
		    				break;	// Found idx_rulerRight
		    			}	    				

		    	}
	    	} 
	    } // END searching for lines

	    rulerLeft = idx_rulerLeft;
	    rulerRight = idx_rulerRight;
	    Logger.info("UtilPhoto", "UtilPhoto <---" +"getCrop_Ruler" + " boundarys [RL, RR] = [" + idx_rulerLeft +", " + idx_rulerRight + "]");
	    int idx_rulerTop = 0;
	    int idx_rulerBottom = 0;
	    boolean found_idx_rulerTop = false;
	    boolean found_idx_rulerBottom = false;
	    row = 0;
	    // This mirrors the column search on rows. The increment sits at the end, and the breaks
	    // leave before it.
	    while ( row < height - CHAIN_LENGTH ) {

	    	int value = nr_whitespace_in_row[row];

		   	int nextValue = 0;
	    		if (row == height - 1) nextValue = 0; else nextValue = nr_whitespace_in_row[row+1];	// nr of whitespace in next row
	    		
	    		// Search for the first row of the ruler.
		    	if (!found_idx_rulerTop) {

		    		if (row == 0 && value > 0) {
		    			// All of the following CHAIN_LENGTH rows must hold white-space.
		    			int count_notZero = 0;	    		    			
		    			for ( int offset = 1; offset <= CHAIN_LENGTH; ++ offset)
		    			if ( (nr_whitespace_in_row[row + offset]) > 0 ) ++count_notZero;

		    			if ( count_notZero == CHAIN_LENGTH) {
		    				found_idx_rulerTop = true;
		    				Logger.info("UtilPhoto", "UtilPhoto <--- " + "getCrop_Ruler" + " line[2, " + "idx_rulerTop" + "] = " + row);
		    				idx_rulerTop = row;
		    			}
		    			
		    		} else if (value == 0 && nextValue > value ) {

		    			int nr_of_white_lines = 0;
		    			for ( int offset = 1; offset <= CHAIN_LENGTH; ++ offset)
			    			if ( (nr_whitespace_in_row[row + offset]) > 0 ) ++nr_of_white_lines;
				    		if (nr_of_white_lines == CHAIN_LENGTH) {    					
				    			found_idx_rulerTop = true;
				    			Logger.info("UtilPhoto", "UtilPhoto<--- " + "getCrop_Ruler" + " line[2, " + "idx_rulerTop" + "] = " + row);
				    			idx_rulerTop = row;
			    			} 
		    		}
		    	} 
		    	// The way back;   
		    	else if (!found_idx_rulerBottom) {	
		    		// Without a falling edge, the bottom is the last searched row, height - 33.
		    		if (row == height - CHAIN_LENGTH -1){	// the end of the search range is reached
		    			found_idx_rulerBottom = true;
		    			Logger.info("UtilPhoto", "UtilPhoto <--- " + "getCrop_Ruler" + " line[1, " + "idx_rulerBottom" + "] assigned = " + row);				    				 	
		    			idx_rulerBottom = row;
		    			break;
		    		}

		    		else if (value > nextValue  && nextValue == 0){
		    			int nr_of_white_lines = 0;
		    			for ( int offset = 1; offset <= CHAIN_LENGTH; ++ offset)
			    			if ( (nr_whitespace_in_row[row + offset]) == 0 ) ++nr_of_white_lines;    				
		    			
			    		if (nr_of_white_lines == CHAIN_LENGTH) {  
			    					found_idx_rulerBottom = true; // Found idx_rulerBottom
				    		Logger.info("UtilPhoto", "UtilPhoto <---" +"getCrop_Ruler" + " line[1, " + "idx_rulerBottom" + "] = " + row);
				    		idx_rulerBottom = row;
			    			break;
			    		}
		    			
		    		}
		    	}
		    	++row;
		    } // END searching for lines
		    
		    rulerTop = idx_rulerTop;
		    rulerBottom = idx_rulerBottom;
		    Logger.info("UtilPhoto", "UtilPhoto <---" +"getCrop_Ruler" + " boundarys [RT, RB] = [" + idx_rulerTop +", " + idx_rulerBottom + "]");
		   
		    /*
		     * Draw the ruler boundaries in black.
		     */
		    
		    for ( line = idx_rulerTop; line <= idx_rulerBottom; ++line){
				// Left line
				for ( int d = 0; d < 1; ++d )
					pixels[line * width + idx_rulerLeft  + d ] = 0xff000000;
				
				// Right line
				for ( int d = 0; d < 1; ++d )
					pixels[line * width + idx_rulerRight  + d ] = 0xff000000;
				
				// The top and bottom strokes run from the left edge up to one before the right
				// edge. The right column is set separately above.
				if (line == idx_rulerTop || line == idx_rulerBottom) {
					// Top and bottom lines
					for ( int i = 0; i < (idx_rulerRight - idx_rulerLeft ); ++i){
						pixels[line * width + idx_rulerLeft  + i] = 0xff000000;
				} }

			} 
			// These are widths in pixels of the cropped bitmap, taken as 2 cm. For example, left
			// 10 and right 310 give 300 px per 2 cm, or 150 px per cm.
			pixelsIn2cmWidth = idx_rulerRight - idx_rulerLeft;
	 
			Logger.debug("UtilPhoto", "UtilPhoto <--- "+ "pixel_in_2cm_w" +" = " + pixelsIn2cmWidth);
			pixelsIn2cmLength = idx_rulerBottom - idx_rulerTop;
			Logger.debug("UtilPhoto", "UtilPhoto <---" +"ruler length = "+ "pixel_in_2cm_l" +" = " + pixelsIn2cmLength);
			
		// The result is the mask, with red or fully transparent pixels plus the black box, not the
		// photo's colours.
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		
	}
	
	/*
	 * Adds a thresholded gray version of the image as its alpha channel.
	 */
	public static Bitmap maskBitmap(Bitmap bitmap, Context appContext) {
		
		Mat mat1 = new Mat(bitmap.getWidth(), bitmap.getHeight(), CvType.CV_8UC4);
		Utils.bitmapToMat(bitmap, mat1);
		
		/*This is actually the end-result -Matrix where the masking is applied. */
		Mat maskedmat = new Mat(bitmap.getWidth(), bitmap.getHeight(), CvType.CV_8UC4);
		Mat mat2 = new Mat(bitmap.getWidth(), bitmap.getHeight(), CvType.CV_8UC4);
		Mat mat3 = new Mat(bitmap.getWidth(), bitmap.getHeight(), CvType.CV_8UC4);
		Imgproc.cvtColor(mat1, mat2, Imgproc.COLOR_BGR2GRAY);
		Imgproc.threshold(mat2, mat3, 100.0, 255.0, Imgproc.THRESH_BINARY);

		List<Mat> mat_list_src = new ArrayList<Mat>(3);
		Core.split(mat1, mat_list_src);
		List<Mat> mat_list_dst = new ArrayList<Mat>(4);	
		// mat_list_src must hold at least three Mats after the call, or get(2) throws. mat3
		// becomes the fourth entry.
		mat_list_dst.add(mat_list_src.get(0));
		mat_list_dst.add(mat_list_src.get(1));
		mat_list_dst.add(mat_list_src.get(2));
		mat_list_dst.add(mat3);
		Core.merge(mat_list_dst, maskedmat);
		
		// Initialize a new Bitmap from the matrix masked
		Bitmap maskedbmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(maskedmat, maskedbmp);
		return maskedbmp;

	}
	
	public static double getWoundHeight(){
		
		// For example, 120 px over 300 px per 2 cm gives 0.8 cm. A ruler length of 0 gives
		// Infinity or NaN.
		woundHeight = (double) (woundBottom - woundTop) / pixelsIn2cmLength*2; 
		return woundHeight;// (d)Height cm
		
	}
	
	/**
	 * Crops the wound area of the photo (preset dp margins, adjusted to logicalDensity and actual device pixels).
	 */
	public static Bitmap cropWound(Bitmap bmp) {

		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		float logicalDensity = dm.density;
		int scww = dm.widthPixels;
		int sche = dm.heightPixels;
		float pww = (float)bmp.getWidth() * logicalDensity / scww;
		float pwe = (float)bmp.getHeight() * logicalDensity / sche;
		Logger.error("UtilPhoto",
				 "UtilPhoto<--["+ "getCrop_Wound logicalDensity" +"] = "+ logicalDensity+", (96)dp = "+ (int)Math.ceil(96 * logicalDensity) +" pixels");
			Logger.error("UtilPhoto",
			 "UtilPhoto<--["+ "getCrop_Wound screen" +"]( w, h ) = ("+ scww+", "+sche+")");
		Logger.error("UtilPhoto",
				"UtilPhoto<--["+ "getCrop_Wound photo" +"] ( w, h ) = ("+ bmp.getWidth() +", "+bmp.getHeight()+")");
		Logger.error("UtilPhoto",
				"UtilPhoto<--["+ "getCrop_Wound p2d" +"] ( w, h )   = ("+ pww+", "+pwe+")");
		
		// The crop starts 120dp from the left, right of the ruler area (8dp + 96dp), and 32dp from
		// the top. The width leaves 136 - 120 = 16dp on the right.
		int x = (int)Math.ceil(120 * pww);
		int y = (int)Math.ceil(32 * pwe);
		int w = bmp.getWidth() - (int)Math.ceil(136 * pww); 
		// The height leaves 160 - 32 = 128dp below the crop, which keeps the bottom 112dp ruler
		// strip out. With pwe 8.33 and a height of 4000, that gives 4000 - 1334 = 2666 px.
		int h = bmp.getHeight()- (int)Math.ceil(160 * pwe); 
		Logger.error("UtilPhoto",
				"UtilPhoto<--getCrop_Wound ["+ "x0, y0"+ ", w, h " +"] = ["+ x+", "+ y+", "+w+", "+h+"]");
		return Bitmap.createBitmap(bmp, x, y, w, h);
	
		
	}
	
	/* GrabCut segmentation of the wound over the whole image.
	 * 
	 * @return a BitMap
	 */

	public static Bitmap grabCutWound( Bitmap bmp, Context appContext) {
		
		Scalar sc = new Scalar(255,0,0,255);
		
		// The result is a mutable ARGB_8888 copy, so matToBitmap writes into it and not into the
		// caller's bitmap.
		Bitmap optimalBmp = bmp.copy(Bitmap.Config.ARGB_8888, true).copy(Bitmap.Config.ARGB_8888,  true);
		Logger.error("UtilPhoto", "UtilPhoto<--" +"getWound_OpenCV_GrabCut" + " bitmap 8888: " + 
				optimalBmp.getWidth() +  "x" + optimalBmp.getHeight());
	    Mat imageMat = new Mat();
		Utils.bitmapToMat(optimalBmp, imageMat);
		
		// The rectangle covers the whole image
		
		Point p1 = new Point(1, 1);
		Point p2 = new Point(imageMat.cols(),imageMat.rows() );
		Rect rectangle = new Rect(p1, p2);
		
		Logger.debug("UtilPhoto", "UtilPhoto<--" +"rect" +": "+ rectangle );

				Mat mask = new Mat();
				Logger.debug("UtilPhoto", "UtilPhoto<--" +"mask" +"="+ mask.type());
		
				mask.setTo(new Scalar(125.0));
				Mat bga = new Mat();

				bga.setTo(new Scalar(255,255,255));

				Mat fg = new Mat();
				fg.setTo(new Scalar(255,255,255));
				
		//grab cut needs 3 channels
				Mat imgC3 = new Mat();
				Imgproc.cvtColor(imageMat, imgC3, Imgproc.COLOR_RGBA2RGB);

				Logger.debug("UtilPhoto", "imgC3: " + imgC3);
 
				Logger.debug("UtilPhoto", "Grabcut begins");
				
				// Five iterations, initialised from the rectangle. The mask is filled with
				// grabCut's per-pixel labels.
				Imgproc.grabCut(imgC3, mask, rectangle, fg, 
						   bga, 5, Imgproc.GC_INIT_WITH_RECT);

				Core.compare(mask,  new Mat(1,1, CvType.CV_8U, new Scalar(Imgproc.GC_PR_FGD)), mask, Core.CMP_EQ);				

				Mat target = new Mat(imageMat.size(), CvType.CV_8UC3, new Scalar(255D, 255D, 255D));
				
				// Apply the mask
				imageMat.copyTo(target, mask);
				
				// Draw a box showing the wound
			      Imgproc.rectangle(imageMat, p1, p2, sc);
				
				Mat Mask255 = new Mat();
				// If loading fails, the stack trace is printed and Mask255 stays an empty Mat.
				// Processing continues.
				try {
					Mask255 = Utils.loadResource(appContext.getApplicationContext(), R.drawable.emo_im_winking);
				} catch (IOException e) {
					e.printStackTrace();
				}
				Mat target_rgb = new Mat();
				Imgproc.resize(Mask255, target_rgb, imageMat.size() );
				Mat segmentedWound = new Mat(target.size(), CvType.CV_8UC1, new Scalar(255D, 255D, 255D));
				Imgproc.cvtColor(target, segmentedWound, Imgproc.COLOR_BGR2GRAY);
				Mat alpha = new Mat(1, 1, CvType.CV_8UC3, new Scalar(0));
				Mat res = new Mat(); 
				target_rgb.setTo(alpha, segmentedWound);
				Imgproc.resize(target, target_rgb, mask.size());
			    Core.add(target_rgb, target_rgb, res, segmentedWound);				
					
				Logger.debug("UtilPhoto", "UtilPhoto<--" +"Convert to Bitmap");
				Utils.matToBitmap(res, optimalBmp);
				imageMat.release();
				imgC3.release();
				mask.release();
				bga.release();
				fg.release();
				return optimalBmp;
	}
	
	/*
	 * Marks the reddish pixels of the wound, detects the wound boundaries and draws them.
	 */
	public static Bitmap highlightWound(Bitmap bmp) {
		
		int width = bmp.getWidth();
		int height = bmp.getHeight();		

		Logger.info("UtilPhoto", "UtilPhoto<--" +"getCrop_Wound_Tint" + " [ w,h ]=[" + width + ", " + height + "]");
		pixels = new int[width * height];
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);
				
		// For how many non-whitespace each pixel (row or line) in the image's width and height
		int[] nr_whitespace_in_line = new int[width];
		int[] nr_whitespace_in_row = new int[height];
	        
	    int idx = 0;	int line = 0;
	    for(line = 0; line < height; ++line){
	    	for(idx = 0; idx < width; ++idx) {
	    		int thisR = (0xff & (pixels[line * width + idx] >> 16));
	    		int thisG = (0xff & (pixels[line * width + idx] >> 8));
	    		int thisB = (0xff & (pixels[line * width + idx] ));
	    		
	    			// green and blue level less than *this* of the level of red in the same pixel
	    			if (Math.min(thisR - thisG  , thisR - thisB ) > MINIMUM_WHITESPACE ){
	    				// semi-transparent red
	    				pixels[line * width + idx] = 0x44ff0000;
														
	    			} else				pixels[line * width + idx] = 0x00000000;

		    		if(pixels[line * width + idx] != 0){
			    		++nr_whitespace_in_line[idx];
			    		++nr_whitespace_in_row[line];
			    		}

					}
	    	} 

	    // FILTER: minimum nr of whitespace needed to qualify a line
	    for(line = 0; line < width ; ++line ){
	    	if (nr_whitespace_in_line[line] < MINIMUM_WHITESPACE - 2) nr_whitespace_in_line[line] = 0; 
	    }
	    for(line = 0; line < height ; ++line){
	    	if (nr_whitespace_in_row[line] < MINIMUM_WHITESPACE - 2) nr_whitespace_in_row[line] = 0; 
	    }
	
	    int idx_woundLeft = 0, idx_woundRight = 0;
	    boolean found_idx_woundLeft = false;
	    boolean found_idx_woundRight = false;
	    
	    for( line = 0; 
	    		line < width - CHAIN_LENGTH /*offset */; 
	    		++line){
	    	int nw = nr_whitespace_in_line[line];
	    	int nw_r = 0;
    		if (line == width - 1) nw_r = 0; else nw_r = nr_whitespace_in_line[line+1];
	    	 // nr of whitespace in next row

	    	// Search for the first line of the wound.
	    	if (!found_idx_woundLeft){
	    			    		
	    		// Same rule as for the ruler: an edge at column 0 needs the next 32 columns
	    		// marked.
	    		if (line == 0 && nw > 0) {
	    			// All of the following CHAIN_LENGTH lines must hold white-space.
	    			int count_notZero = 0;	    		    			
	    			for ( int offset = 1; offset <= CHAIN_LENGTH; ++ offset)
	    				if ( (nr_whitespace_in_line[line + offset]) > 0 ) ++count_notZero;
	    				
			    		if (count_notZero == CHAIN_LENGTH) {
			    				found_idx_woundLeft = true;
			    				idx_woundLeft = line;
			    		}
			    		Logger.debug("UtilPhoto", "UtilPhoto<--- " + "getCrop_Wound" + " line[2=" + (found_idx_woundLeft ? 1 : 2) + "], nr_notZero=" + count_notZero + ", idx_woundLeft assigned = " + idx_woundLeft);
	    			continue;
	    		}
			    		
	    		// From empty to white space: the wound starts at the next line.
		    	if ( nw == 0 && nw_r > nw ) {
		    		int count_notZero = 0;
			    		for ( int offset = 1; offset <= CHAIN_LENGTH; ++ offset)
			    				if ( (nr_whitespace_in_line[line + offset]) > 0 ) ++count_notZero;
			    		if (count_notZero == CHAIN_LENGTH) {
			    				found_idx_woundLeft = true;
				    			Logger.info("UtilPhoto", "UtilPhoto <--- " + "getCrop_Wound" + " line[2=1], " + "idx_woundLeft" + " = " + line);
				    			idx_woundLeft = line;
			    		}
		    	} 
		    			
	    	} 
	    	// The way back; white space is followed by empty lines OR the end of the search range.
	    	else if (!found_idx_woundRight) {
		    			
	    		// Without a falling edge, the right edge is the last searched column, width - 33.
	    		if (line == width - 1 - CHAIN_LENGTH) {
	    				found_idx_woundRight = true;
		    			Logger.debug("UtilPhoto", "UtilPhoto <--- " + "getCrop_Wound" + " line[1=0], " + "idx_woundRight" + "] assigned = " + line);				    				 	
		    			idx_woundRight = line;
		    			break;

	    		// empty lines following the white space		
	    		} else if (nw > nw_r && nw_r == 0) {
		    			int count_notZero = 0;
		    			for ( int i = 1; i <= CHAIN_LENGTH; ++ i)
		    				if ( (nr_whitespace_in_line[line + i]) == 0 ) ++count_notZero;
		    				// For this to be the right place the following lines should be == 0
		    			if (count_notZero == CHAIN_LENGTH) {
		    				found_idx_woundRight = true;
			    			Logger.debug("UtilPhoto", "UtilPhoto <--- " + "getCrop_Wound" + " line[1=0], " + "idx_woundRight" + "] = " + line);
			    			idx_woundRight = line;
		    				break;	// Found idx_woundRight
		    			}	    				

		    	}
	    	} 
	    } // END searching for lines

	    	// These are in pixels of the bitmap passed in. getWoundWidth divides them by the ruler
	    	// measure from cropRuler.
	    	woundLeft = idx_woundLeft;
	    	woundRight = idx_woundRight;
	    	Logger.info("UtilPhoto", "UtilPhoto<--- " + "getCrop_Wound" + " boundarys [WL, WR] = [" + idx_woundLeft + ", " + idx_woundRight + "]");

	    	int idx_woundBottom = 0;
	    	int idx_woundTop = 0;
	    	line = 0;
	    	boolean found_idx_woundTop = false;
	    	boolean found_idx_woundBottom = false;
	    	
	    	while ( line < height - CHAIN_LENGTH ) {
	    	int nw = nr_whitespace_in_row[line];
	    	int nw_r = 0;	// number of white-spaces in the next row
	    		if (line == height - 1) nw_r = 0; else nw_r = nr_whitespace_in_row[line+1];
		    	// Search for the first row of the wound.
		    	if (!found_idx_woundTop) {
		    		if (line == 0 && nw > 0) {
		    			// All of the following CHAIN_LENGTH rows must hold white-space.
		    			int count_notZero = 0;	    		    			
		    			for ( int offset = 1; offset <= CHAIN_LENGTH; ++ offset)
		    			if ( (nr_whitespace_in_row[line + offset]) > 0 ) ++count_notZero;
		    				
		    			if ( count_notZero == CHAIN_LENGTH) {
		    				found_idx_woundTop = true;
		    				Logger.info("UtilPhoto", "UtilPhoto<--- " + "getCrop_Wound" + " line[2, " + "idx_woundTop" + "] assigned = " + line);
		    				idx_woundTop = line;
		    			}
		    		} else if (nw == 0 && nw_r > nw ) {
		    			
		    			int nr_of_white_lines = 0;
		    			for ( int offset = 1; offset <= CHAIN_LENGTH; ++ offset)
			    			if ( (nr_whitespace_in_row[line + offset]) > 0 ) ++nr_of_white_lines;
				    		if (nr_of_white_lines == CHAIN_LENGTH) {
				    			found_idx_woundTop = true;
				    			Logger.info("UtilPhoto", "UtilPhoto<--- " + "getCrop_Wound" + " line[2, " + "idx_woundTop" + "] = " + line);
				    			idx_woundTop = line;
			    			} 
		    		}
		    	} 
		    	// The way back;   
		    	else if (!found_idx_woundBottom) {	
		    		// Without a falling edge, the bottom is the last searched row, height - 33.
		    		if (line == height - CHAIN_LENGTH -1){	// the end of the search range is reached
		    			found_idx_woundBottom = true;
		    			Logger.info("UtilPhoto", "UtilPhoto<--" + "getCrop_Wound" + " line[1, " + "idx_woundBottom" + "] assigned = " + line);				    				 	
		    			idx_woundBottom = line;
		    			break;
		    		}

		    		else if (nw > nw_r  && nw_r == 0){
		    			int nr_of_white_lines = 0;
		    			for ( int offset = 1; offset <= CHAIN_LENGTH; ++ offset)
			    			if ( (nr_whitespace_in_row[line + offset]) == 0 ) ++nr_of_white_lines;
		    			
		    			
			    		if (nr_of_white_lines == CHAIN_LENGTH) {  
			    					found_idx_woundBottom = true;
				    		Logger.info("UtilPhoto", "UtilPhoto<--" + "getCrop_Wound" + " line[1, " + "idx_woundBottom" + "] = " + line);
				    		idx_woundBottom = line;
			    			break;
			    		}
		    			
		    		}
		    	}
		    	++line;
		    } // END searching for lines
		        
		    woundTop = idx_woundTop;
		    woundBottom = idx_woundBottom;
		    Logger.info("UtilPhoto", "UtilPhoto<--" +"getCrop_Wound" + " boundarys [WT, WB] = [" + idx_woundTop +", " + idx_woundBottom +"]");
		   
		    /*
		     * Draw the wound boundaries in green.
		     */
		    
		    for ( line = idx_woundTop; line <= idx_woundBottom; ++line){
				// Left
				for ( int d = 0; d < 1; ++d )
					pixels[line * width + idx_woundLeft  + d ] = 0xff00ff00;
				
				// Right
				for ( int d = 0; d < 1; ++d )
					pixels[line * width + idx_woundRight  + d ] = 0xff00ff00;
				
				if (line == idx_woundTop || line == idx_woundBottom) {
					// Top and bottom lines
					for ( int i = 0; i < (idx_woundRight - idx_woundLeft ); ++i){
						pixels[line * width + idx_woundLeft  + i] = 0xff00ff00;
				} }

			} 
			return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
	
	/*
	 * Scales all colour channels so that the highest red value becomes 255.
	 */
	public static Bitmap normalize(Bitmap bmp){

		int width = bmp.getWidth();
		int height = bmp.getHeight();		
		Logger.info("UtilPhoto", "UtilPhoto<--" +"normalizeBmp" + " [ w, h ]=[" + width + ", " + height + "]");

		pixels = new int[width * height];
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);
	    // minR is only logged; the scale uses maxR alone.
	    int minR = (0xff & (pixels[0]>> 16)); 
	    int maxR = (0xff & (pixels[0]>> 16));

	    for(int i = 0; i < pixels.length; ++i){
    		int thisR = (0xff & (pixels[i] >> 16));
    	    if (thisR > maxR) maxR = thisR;
		}
	    Logger.error("UtilPhoto", "UtilPhoto<--" +"normalizeBmp" + " [min_R, max_R] = [" +""+ String.format("0x%x", minR ) +", "+ String.format("0x%x", maxR     ) + "]");
	    int[] new_pixels = new int[width * height];

		// For example, maxR 200 gives a scale of 1.275, so red 200 becomes 255 and green 100
		// becomes 127; a scaled green or blue above 255 stays 255. If no pixel has red, maxR is 0
		// and the colours are kept as they are.
		float scale = maxR == 0 ? 1f : 255f / maxR;
		
	    for(int i = 0; i < pixels.length; ++i){
	    	// Each step clears only its own channel from new_pixels, so the channels written
	    	// before it and alpha are kept. All three channels read the original pixels[i].
	    	new_pixels[i] = ((int) (((pixels[i] & 0xff0000) >> 16) * scale)) << 16 | (pixels[i] & (~0xff0000));
	    	new_pixels[i] = Math.min(255, (int) (((pixels[i] & 0xff00) >> 8) * scale)) << 8 | (new_pixels[i] & (~0xff00));
	    	new_pixels[i] = Math.min(255, (int) (((pixels[i] & 0xff)) * scale)) | (new_pixels[i] & (~0xff) );
	    }
	    
	    Logger.error("UtilPhoto", "UtilPhoto<--" +"normalizeBmp" + " [scale] = [" +""+ scale+"]");
		return Bitmap.createBitmap(new_pixels, width, height, Bitmap.Config.ARGB_8888);
}

	
	/**
	 *  Magic Numbers 
	 */
	/**
	 * Number of following lines that must confirm an edge; also the offset kept free at the end of a search.
	 */
	private static final int CHAIN_LENGTH = 32;
	/**
	 * Minimum difference between red and green/blue for a pixel to count;
	 * a line needs at least MINIMUM_WHITESPACE - 2 such pixels.
	 */
	private static final int MINIMUM_WHITESPACE = 24;  //Magic number, considering as noise
	
	

}
