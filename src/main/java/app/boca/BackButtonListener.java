/*
 * One click handler shared by the action-bar back button and the go-to-main button, dispatching on
 * the clicked view's id. Any other id is ignored.
 */
package app.boca;

import android.content.Intent;
import android.view.View;

import nds.boca.util.Logger;

public class BackButtonListener implements View.OnClickListener {
	final TakePictureActivity activity;
	
	public BackButtonListener(TakePictureActivity activity ){
	  this.activity = activity;
	}
	
	@Override
	  public void onClick(View v) {
	  switch (v.getId()) {
	      case R.id.btn_ActionBar_BACK:
	    	Logger.info(TakePictureActivity.TAG,TakePictureActivity.TAG+"<--- btn_ActionBar_BACK = pressed");
	    	activity.onBackPressed();
	        break;
	      case R.id.btn_takePicture_goMain:
	    	activity.startActivity(new Intent(activity, MainActivity.class));
	    	// Finishing after starting MainActivity takes this screen off the back stack, so
	    	// pressing back from main does not return here.
	    	activity.finish();
	        break;
	      default:
	        break;
	      }//end of switch..........
	  }//onClick..........
}
