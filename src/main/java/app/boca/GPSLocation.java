/*
 * Shows where the device is during this visit. It picks the best enabled fine-accuracy provider,
 * registers itself as the LocationListener and writes each fix into the latitude and longitude
 * fields. It also asks the map page in the WebView to recentre through a JavaScript centerAt call.
 * Updates are removed in onStop and requested again in onRestart. The home icon saves the fields
 * to patientManager and opens PatientDataActivity with Lat and Lng extras.
 */
package app.boca;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import nds.boca.util.Logger;

/*
 * GPSLocation
 * 此Activity使用GPS來取得目前所在位置的經緯度
 * 使用一個Webview來顯示地圖(googleMap.html), 以JS的方式來操作googleMap.
 * 
 */

public class GPSLocation  extends Activity implements LocationListener {

	WebView webView;
	EditText latitudeField;
	EditText longitudeField;
	private Button submitButton;
	/**
	 * Cached fix read once in each startLocationUpdates call; stays null when there is no provider
	 * or the provider has no cached fix yet.
	 */
	private Location lastLocation = null;
	private TextView actionbarText;
	/**
	 * Starts false and is never set to true in this class; while false, fixes still reach the text
	 * fields but the map is not moved.
	 */
	boolean webReady = false;
	private void startLocationUpdates(){
		String gps_provider="";
	
		final LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE) ;
		// 使用 Criteria 物件取得系統最佳定位資訊提供者
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// With enabledOnly true, only enabled providers are weighed; null means none is available
		// and takes the else branch.
		gps_provider = lm.getBestProvider(criteria, true);
		Logger.debug("GL", "GL<-gps provider =["+ gps_provider+"]");		
		if (gps_provider != null) { 		    
			//每1毫秒更新一次,無論距離
			lm.requestLocationUpdates(gps_provider, 1, 0, this);
			// Lets setupViews fill the fields at once instead of waiting for the first callback;
			// may be null.
			lastLocation = lm.getLastKnownLocation(gps_provider);
			
		}else {
			Log.d("GL","GL<-gps provider =["+ gps_provider+"]");			
			submitButton.setEnabled(false);
			actionbarText.setText("本機無定位系統, 請按左上角圖示回患者資訊頁.");
		}
				
	}
	private void setupViews() {
		
		// 設定 actionBar
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.str_Tab_GPSLocation);
		actionBar.setSubtitle("此次門診座標定位");
		actionbarText = (TextView) findViewById(R.id.GpsLocation_actionBar);
		String text = getString(R.string.GpsLocation_actionBar_string) + " ( " +MainActivity.patientManager.getPatientName(this, MainActivity.patientManager.getCardId()) +" )";		
		actionbarText.setText(text);
		
		// 找 editText
		latitudeField = (EditText) findViewById(R.id.et_Latitude_Value);
		longitudeField = (EditText) findViewById(R.id.et_Longtitude_Value);
		submitButton =(Button) findViewById(R.id.btn_GpsLocation_Submit);
		submitButton.setOnClickListener(new GPSLocationClickListener(this));
		
		// Must come after the lookups above, because the no-provider branch disables submitButton
		// and rewrites actionbarText.
		startLocationUpdates();
		
		setupWebView();
		
		if (lastLocation != null) {
			latitudeField.setText(""+lastLocation.getLatitude());
			longitudeField.setText(""+lastLocation.getLongitude());
			// For a fix at 25.03, 121.56 this builds "javascript:centerAt(25.03,121.56)".
			String url ="javascript:centerAt("+lastLocation.getLatitude()+","+lastLocation.getLongitude()+")";
			// WebView.loadUrl loads the asset page asynchronously, so the cached fix moves the map
			// only if webReady already holds; later fixes arrive through onLocationChanged.
			if (webReady) {
				webView.loadUrl(url);
			}
		}
		
	}
	private void setupWebView() {	
		webView =(WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new GPSLocationWebViewClient(this));
		webView.loadUrl("file:///android_asset/googleMap.html");		
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maptest_v3);
		
		setupViews();
		
	}

	/** Positioning stops while the screen is not seen, and starts again when it comes back. */
	@Override
	protected void onStop() {
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onCreate already subscribes through setupViews, so this only subscribes again after
		// onStop; it refreshes lastLocation but not the fields.
		startLocationUpdates();
	}
	
	@Override	
	public boolean onOptionsItemSelected(MenuItem item) {		
		
		switch( item.getItemId()){		
			 case android.R.id.home:
				 // Whatever the fields hold is sent, including a value the user typed over or an
				 // empty one.
				 String Lat = latitudeField.getText().toString();
				 String Lng = longitudeField.getText().toString();
				 Intent patientData = new Intent(getApplicationContext(), PatientDataActivity.class);
				 patientData.putExtra("Lat", Lat);
				 patientData.putExtra("Lng", Lng);
				 
				 // Stored as "lat, lng", e.g. "25.033, 121.565"; without a position the stored one stays.
				 String latLng = Lat+", "+Lng;
				 if (!Lat.isEmpty()) MainActivity.patientManager.setGps(latLng);
				 Logger.debug("GL", "GL<----set HOME(Lat, Lng) = ("+latLng+")");		
					startActivity(patientData);	
				 return true;			 
			 default:
				 return super.onOptionsItemSelected(item);
		 }
	}
	
    @Override
    public void onLocationChanged(Location location) {
        // 如果 location 物件有資料
        if (location != null) {
        	
            latitudeField.setText(""+location.getLatitude());
		 	longitudeField.setText(""+location.getLongitude());
		 	
		    String url ="javascript:centerAt("+location.getLatitude()+","+location.getLongitude()+")";
		    
		    if (webReady) {
		    	webView.loadUrl(url);
		    }
		 }
    }
	
	@Override
	public void onProviderDisabled(String provider) {
	}
	
	@Override
	public void onProviderEnabled(String provider) {
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
