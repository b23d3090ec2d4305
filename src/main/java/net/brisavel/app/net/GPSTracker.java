package net.brisavel.app.net;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.landano.tfc.R;

/**
 * The phone's location for a new listing, from GPS or the network while the form is visible.
 */
public class GPSTracker implements LocationListener {
	private static final long MIN_TIME = 60000;
	private static final float MIN_DISTANCE = 10;
	private Context mContext;
	private LocationManager locationManager;

	public GPSTracker(Context context) {
		this.mContext = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		getLocation();
	}

	public boolean canGetLocation() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Listens to the enabled providers (on the main thread, as the save task asks from its own
	 * thread) and returns the last known location, or null.
	 */
	public Location getLocation() {
		Location location = null;
		try {
			for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
				if (locationManager.isProviderEnabled(provider)) {
					locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this, Looper.getMainLooper());
					Location known = locationManager.getLastKnownLocation(provider);
					if (known != null) {
						location = known;
					}
				}
			}
		} catch (SecurityException e) {
			return null;
		}
		return location;
	}

	public void stopUsingGPS() {
		locationManager.removeUpdates(this);
	}

	/**
	 * Offers to open the phone's location settings.
	 */
	public void showSettingsAlert() {
		new AlertDialog.Builder(mContext).setTitle(R.string.Alert)
				.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
