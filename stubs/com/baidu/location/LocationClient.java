/*
 * Stand-in for the Baidu location SDK's LocationClient. A fix is the newest last known location of
 * the platform's LocationManager providers (GPS only with setOpenGps(true)), so a run sets the
 * position there (e.g. Robolectric's ShadowLocationManager.setLastKnownLocation); with addrType
 * "all" the platform Geocoder adds the address. start() and requestLocation() post one fix to the
 * registered listeners on the main looper; no known location, no fix.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	/** 0 when a fix is asked for, 1 when the client is not started. */
	public int requestLocation() {
		if (!started)
			return 1;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				BDLocation location = started ? locate() : null;
				if (location != null)
					for (BDLocationListener listener : listeners)
						listener.onReceiveLocation(location);
			}
		});
		return 0;
	}

	private BDLocation locate() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : lm.getAllProviders()) {
				if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider))
					continue;
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime()))
					best = l;
			}
		} catch (SecurityException e) {
			return null;
		}
		if (best == null)
			return null;
		BDLocation location = new BDLocation(best);
		if ("all".equals(option.addrType) && Geocoder.isPresent()) {
			try {
				List<Address> found = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
				if (found != null && !found.isEmpty())
					location.setAddress(found.get(0));
			} catch (Exception e) {
				// no address: the fix goes without one
			}
		}
		return location;
	}
}
