/*
 * Turns the device position into a "latitude, longitude" text through one shared listener.
 * getLocation stores the LocationManager in a static field and records whether any provider is on.
 * resolveProvider then picks a provider, registers this object for updates and sets locationText
 * from the last known fix, and onLocationChanged later overwrites the same text. getLocation must
 * run before resolveProvider, which relies on the field it sets.
 */
package nds.boca.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import app.boca.R;

public final class GpsLocator implements LocationListener {
 
	private static LocationManager locationManager;

	/**
	 * Text returned to callers. It is static, so every call sees the latest value from
	 * resolveProvider or onLocationChanged, and this initial value stays until one of them runs.
	 */
	private static String locationText = "24.000000, 120.000000";
	private static GpsLocator instance;
	private boolean 	serviceAvailable = false;
	private Location curLocation = null;
	
	static synchronized public GpsLocator getInstance() {
		if (instance == null) {
			instance = new GpsLocator();
		}
		return instance;
	}
	
	/**
	 * With GPS alone or network alone, that provider is used. With both, GPS is kept unless it has
	 * no last fix, then network, then passive. With neither, no provider is registered and the
	 * not-available text is set.
	 */
	private String resolveProvider(Context cxt)
	{
		Location foundLocation = null;
		
		boolean 網路已啟用 = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean GPS已啟用  = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		
		String theProvider = null;
		
		if (!GPS已啟用 && !網路已啟用) {
			// 没有被打開的位置信息源
			Logger.debug("LU", "LU<----locationServiceInitial both are disabled");
		}

		if(GPS已啟用 && !網路已啟用 )
		{
			theProvider=LocationManager.GPS_PROVIDER;
			locationManager.getLastKnownLocation(theProvider);
		}else if (!GPS已啟用 && 網路已啟用 ){
			theProvider=LocationManager.NETWORK_PROVIDER;
			locationManager.getLastKnownLocation(theProvider);			
		}else if(GPS已啟用 && 網路已啟用 )
		{
			theProvider=LocationManager.GPS_PROVIDER;	
			foundLocation = locationManager.getLastKnownLocation(theProvider); 	
			if(foundLocation == null)
			{
				theProvider=LocationManager.NETWORK_PROVIDER;			
				foundLocation = locationManager.getLastKnownLocation(theProvider);
				if(foundLocation == null)
				{
					theProvider=LocationManager.PASSIVE_PROVIDER;
					foundLocation = locationManager.getLastKnownLocation(theProvider);
				}
			}		
		}
			
		if (theProvider != null) { // 建立信息更新時所需要的参数，例如刷新时间，定位精度等
			// Updates arrive at most every 3000 ms and only after at least 10 m of movement.
			locationManager.requestLocationUpdates(theProvider, 3000, 10, this);
			curLocation = locationManager.getLastKnownLocation(theProvider);
		}
		else 
		{	//theProvider == null
			Logger.debug("LU", "LU<----null gps provider =["+theProvider+"]");
			curLocation =  null;
		}

		// 更新當前位置
		if (curLocation != null) {
			double lat = curLocation.getLatitude();
			double lng = curLocation.getLongitude();
			// Six decimals, so latitude 1.5 and longitude -2.25 give "1.500000, -2.250000".
			locationText = String.format("%.6f, %.6f", lat, lng);
		} else 	{
			locationText = cxt.getResources().getString(R.string.GpsLocation_ServiceNotAvailable); 
		}
		Logger.debug("LU", "LU<----gps location =["+locationText+"]");		
		return locationText;
	}


	public String getLocation(Context context) 
	{    
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); 
		
	    if ( !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)&&
	    	 !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)&&
	    	 !locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER) )
	    { 
    		Logger.debug("LU", "LU<----getLocation: gps service NA");
			serviceAvailable = false;
			locationText = context.getResources().getString(R.string.GpsLocation_ServiceNotAvailable); 	    	
	    }//end of if
	    else {
	    	serviceAvailable = true;			 
    		Logger.debug("LU", "LU<----getLocation: gps service OK");
	    }
	    //resolve the provider
		resolveProvider(context);			
	    
	return locationText;
	}
	
	@Override
	public void onLocationChanged(Location location) {
		if (location != null) { 
			// Uses plain double concatenation rather than the six-decimal format, so 1.5 and -2.25
			// become "1.5, -2.25". A null location keeps the previous text.
			locationText = location.getLatitude() +", "+ location.getLongitude();
		}
		Logger.info("LU", "LU<--location changed to= ["+locationText+"]");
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
