/*
 * Reports the device position to the listener once, either at once from a cached fix or later from
 * one fresh update delivered on the main looper. Enabled providers are searched in the order
 * LocationManager returns them. Only when none has a fix is a live update requested, with the
 * network provider preferred. A missing service, no enabled provider or a SecurityException each
 * end in onLocationError instead.
 */
package interfaces.heweather.com.interfacesmodule.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

/**
 * Finds the device position: the last known fix of an enabled provider, otherwise one fresh update.
 * Needs the location permission; without it the listener gets onLocationError.
 */
public class LocationHelper {

    public interface OnLocationListener {
        void onLocationSuccess(double latitude, double longitude);

        void onLocationError(String message);
    }

    public static void getLocation(Context context, final OnLocationListener listener) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            listener.onLocationError("location service unavailable");
            return;
        }
        try {
            // Passing true limits the list to enabled providers.
            List<String> providers = manager.getProviders(true);
            if (providers.isEmpty()) {
                listener.onLocationError("no location provider enabled");
                return;
            }
            for (String provider : providers) {
                // The first non-null cached fix wins; its age is not checked.
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    listener.onLocationSuccess(last.getLatitude(), last.getLongitude());
                    return;
                }
            }
            // For example, with [gps, network] and no cached fix, network is asked; with only
            // [gps], gps is.
            String provider = providers.contains(LocationManager.NETWORK_PROVIDER)
                    ? LocationManager.NETWORK_PROVIDER : providers.get(0);
            // Results arrive on the main looper, and the listener is called only when a fix
            // actually comes in.
            manager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationSuccess(location.getLatitude(), location.getLongitude());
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
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            listener.onLocationError("location permission denied: " + e.getMessage());
        }
    }
}
