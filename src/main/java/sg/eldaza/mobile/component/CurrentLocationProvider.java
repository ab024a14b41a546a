/*
 * Gets one location by listening to the GPS and network providers at once. The first non-null
 * reading from either cancels the timeout, stops both listeners and goes to
 * OnLocationResult.gotLocation. If neither delivers within TIME_TO_STOP milliseconds, a timer task
 * stops both and reports gotNoLocation on the UI thread. On API 23 and later, each step first
 * checks both location permissions and asks for them instead of acting if either is missing. The
 * context is cast to Activity for those requests and UI-thread calls, so it must be an Activity.
 */
package sg.eldaza.mobile.component;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import java.util.Timer;
import java.util.TimerTask;

public class CurrentLocationProvider {
	private Context context;
	private LocationManager locationManager;
	private boolean isGpsEnabled = false;
	private boolean isNetworkEnabled = false;
	/**
	 * Set by the listeners when a reading arrives and read by the timeout task. getLocation resets
	 * both.
	 */
	private boolean gotGpsLocation = false;
	private boolean gotNetWorkLocation = false;
	/**
	 * Replaced on every getLocation() call, and this first instance is cancelled there before use.
	 */
	private Timer timer = new Timer();
	/**
	 * Timeout in milliseconds, 30 seconds, passed to timer.schedule.
	 */
	private static final int TIME_TO_STOP = 30000;
	private OnLocationResult locationResult;

	public CurrentLocationProvider(Context context, OnLocationResult locationResult) {
		this.context = context;
		locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		
		this.locationResult = locationResult;
	}
	
	private boolean isThereAnyLocationProviderEnabled(){
		// Also refreshes both enabled flags, which getLocation then uses to choose which providers
		// to register.
		isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		
		return isGpsEnabled || isNetworkEnabled;
	}
	
	public void getLocation() throws NoProviderEnabledException{
		if(isThereAnyLocationProviderEnabled() == false){
			throw new NoProviderEnabledException();
		}
		// Cancelling drops a timeout still pending from an earlier call, so that timeout cannot
		// report gotNoLocation for this new request.
		timer.cancel();
		timer = new Timer();
		gotGpsLocation = false;
		gotNetWorkLocation = false;
		
		if (isGpsEnabled) {
			// early Android (before version 6.0) does not require user permission
			if (Build.VERSION.SDK_INT < 23) {
				// Zero minimum time and distance ask for every update, and the first one is
				// enough. Without a Looper argument, updates arrive on the calling thread's
				// looper, so getLocation must run on a thread that has one, such as the main
				// thread.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
			} else {
                if ( context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED
                        && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED ) {
    				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
                } else {
                	// Without both permissions nothing is registered for this provider, but the
                	// timeout below is still scheduled.
                	ActivityCompat.requestPermissions((Activity)context, 
                        new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 
                        15000);
                }
			}
		}
		
		// Both providers can be registered together; whichever reports first wins.
		if (isNetworkEnabled) {
			// early Android (before version 6.0) does not require user permission
			if (Build.VERSION.SDK_INT < 23) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
			} else {
                if ( context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED
                        && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED ) {
    				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
                } else {
                	ActivityCompat.requestPermissions((Activity)context, 
                        new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 
                        15000);
                }
			}
		}
		
		// A fix calls timer.cancel(), and a cancelled Timer accepts no new tasks, so each
		// getLocation() starts above with a fresh Timer.
		timer.schedule(new GotNoLocationTask(), TIME_TO_STOP);
	}
	
	public static class NoProviderEnabledException extends Exception{
	}
	
	public interface OnLocationResult{
		public void gotLocation(Location location);
		public void gotNoLocation();
	}
	
	/**
	 * On a GPS reading, marks it found and cancels the timeout. Then, with permission, it stops
	 * both listeners and hands the reading to gotLocation. If permission is missing at that
	 * moment, the flag and cancelled timer remain, the reading is not reported and permission is
	 * requested instead.
	 */
	private LocationListener locationListenerGps = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if(location != null){
				gotGpsLocation = true;
				// Cancelled before reporting so the timeout task cannot also send gotNoLocation
				// for this request.
				timer.cancel();	
				// early Android (before version 6.0) does not require permission
				if (Build.VERSION.SDK_INT < 23){
					locationManager.removeUpdates(this);
					locationManager.removeUpdates(locationListenerNetwork);
					locationResult.gotLocation(location);
				} else {
					if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED
							&& context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED){
						locationManager.removeUpdates(this);
						locationManager.removeUpdates(locationListenerNetwork);
						locationResult.gotLocation(location);
					} else {
						ActivityCompat.requestPermissions((Activity)context, 
							new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 
							15000);
					}
				}
			}
		}
		@Override
		public void onProviderDisabled(String provider){}
		@Override
		public void onProviderEnabled(String provider){}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras){}
	};
	
	/**
	 * Mirrors the GPS listener for network readings. It also removes the GPS listener, so a later
	 * GPS reading is not delivered.
	 */
	private LocationListener locationListenerNetwork = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if(location != null){
				gotNetWorkLocation = true;
				timer.cancel();
				
				// early Android (before version 6.0) does not require permission
				if (Build.VERSION.SDK_INT < 23) {
					locationManager.removeUpdates(this);
					locationManager.removeUpdates(locationListenerGps);
					locationResult.gotLocation(location);
				} else {
					if (context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED
							&& context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED) {
						locationManager.removeUpdates(this);
						locationManager.removeUpdates(locationListenerGps);
						locationResult.gotLocation(location);
					} else {
						ActivityCompat.requestPermissions((Activity)context, 
							new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 
							15000);
					}
				}
			}
		}
		
		@Override
		public void onProviderDisabled(String provider){}
		@Override
		public void onProviderEnabled(String provider){}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras){}
	};
	
	/**
	 * Runs on the Timer's own thread, so its callback is posted to the activity's UI thread. The
	 * listeners instead call gotLocation directly on the looper they were registered with.
	 */
	private class GotNoLocationTask extends TimerTask{
		@Override
		public void run()
		{
			// Both flags are checked because a reading may have arrived just before the task ran.
			if(gotGpsLocation == false && gotNetWorkLocation == false){
				// early Android (before version 6.0) does not require permission
				if (Build.VERSION.SDK_INT < 23) {
					locationManager.removeUpdates(locationListenerGps);
					locationManager.removeUpdates(locationListenerNetwork);
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							locationResult.gotNoLocation();
						}
					});
	            } else {
	                if (context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED
	                        && context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED) {
	    				locationManager.removeUpdates(locationListenerGps);
	    				locationManager.removeUpdates(locationListenerNetwork);
	    				((Activity)context).runOnUiThread(new Runnable(){
	    					@Override
	    					public void run(){
	    						locationResult.gotNoLocation();
	    					}
	    				});
	                } else {
	                	// With permissions still missing, neither listener is removed and
	                	// gotNoLocation is not sent; permission is requested instead.
	                	ActivityCompat.requestPermissions((Activity)context, 
	                        new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 
	                        15000);
	                }
	            }
			}
		}
	}
}
