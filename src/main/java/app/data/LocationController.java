/*
 * Wraps the Android LocationManager and PreferenceStore to get the device location and related
 * data. checkUserAgree asks for fine-location permission through TedPermission. Once permission is
 * granted, it shows a consent dialog, and a yes answer is remembered so the dialog is not shown
 * again. start registers the shared listener with the GPS and network providers and hands one
 * last-known fix to the caller, preferring GPS; close unregisters that listener. Static helpers
 * compute distances, reverse-geocode coordinates, store the last address, and decide from stored
 * coordinates whether a new reverse lookup is needed.
 */
package app.data;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.base.PreferenceStore;
import app.log.Logger2;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.torsarix.android.apps.common.TorsaRixApp;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationController {
    /**
     * Used only by the Log.i call when start catches a SecurityException.
     */
    private String tag = "KLocationController";
    private static volatile LocationController instance;
    private Context context;
    private LocationManager locationManager;

    // singleton access
    public static LocationController getInstance() {
        if (instance == null) {
            synchronized (LocationController.class) {
                instance = new LocationController();
            }
        }
        return instance;
    }

    // private constructor : singleton access
    private LocationController() {
        // The context from TorsaRixApp is held for the lifetime of the singleton.
        context = TorsaRixApp.getContext();
        // isGpsOn and start use this manager with no null check, so the context's location service
        // must exist.
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The listener is called only from onPermissionGranted. On denial, TedPermission shows its
     * denied message and onAgree is never called.
     */
    public static void checkUserAgree(final Context context, final AgreeListener listener) {

        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {

                // Only the positive button stores the flag. A refusal stores nothing, so the
                // dialog appears again on the next call.
                if (!PreferenceStore.getInstance().getBoolean("GPS_USER_AGREE", false)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("알림");
                    builder.setMessage("App을 사용하는 동안 '샘플앱'이 사용자의 위치에 접근하도록 허용하겠습니까?");

                    builder.setNegativeButton("허용안함", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            listener.onAgree(false);
                        }
                    });

                    builder.setPositiveButton("허용", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int whichButton){
                            dialog.dismiss();
                            PreferenceStore.getInstance().putBoolean("GPS_USER_AGREE", true);
                            listener.onAgree(true);
                        }
                    });

                    // The dialog cannot be dismissed without a button, so a shown dialog always
                    // ends in an onAgree call.
                    builder.setCancelable(false);
                    builder.create();
                    builder.show();
                } else {
                    listener.onAgree(true);
                }
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
            }
        };

        TedPermission.with(context)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                .check();
    }

    /**
     * 위도/경도로 부터 distance 구하기
     * @param lat1 : locationA latitude
     * @param lon1 : locationA longitude
     * @param lat2 : locationB latitude
     * @param lon2 : locationB longitude
     */
    public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
        Location locationA = new Location("point A");
        locationA.setLatitude(lat1);
        locationA.setLongitude(lon1);
        Location locationB = new Location("point B");
        locationB.setLatitude(lat2);
        locationB.setLongitude(lon2);
        // distanceTo returns meters as a float, widened here to double; the result is symmetric in
        // the two points.
        return locationB.distanceTo(locationA);
    }

    public static double getDistance(Location location, double latitude2, double longitude2) {
        double latitude1 = location.getLatitude();
        double longitude1 = location.getLongitude();
        Logger2.error("Latitude:"+ latitude1 + ", Longitude:"+longitude1);
        // Uses a flat-plane approximation rather than distanceTo: the latitude difference is
        // scaled by 69.1 and the longitude difference by 53.0, and the two are combined by
        // Pythagoras. Example: a latitude difference of 0.01 and a longitude difference of 0 gives
        // 0.691. The result is not in the same unit as the four-argument overload.
        double distance = Math.sqrt(Math.pow((69.1 * (latitude1 - latitude2)), 2) + Math.pow((53.0 * (longitude1 - longitude2)), 2));
        return distance;
    }

    public static String getLastAddress() {
        // Returns an empty string until setAddress has stored something.
        return PreferenceStore.getInstance().getString("LAST_ADDRESS", "");
    }

    public static String getLocationAddress(Context context, double lat, double lng) {
        // Uses the English locale and takes only the first match. The result joins every address
        // line, each followed by a newline, and is an empty string when there is no match or an
        // IOException occurs.
        Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
        try {
            List <Address> list = geocoder.getFromLocation(lat, lng, 1);
            if (list != null && !list.isEmpty()) {
                Address address = list.get(0);
                StringBuilder sb = new StringBuilder();
                // The bound is inclusive because getMaxAddressLineIndex is the index of the last
                // line; it is -1 when there are no lines, which gives an empty string.
                for(int i = 0; i <= address.getMaxAddressLineIndex(); i++)
                    sb.append(address.getAddressLine(i)).append("\n");
                return sb.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A stored value of 0.0 on either axis counts as "no previous point", so a real coordinate of
     * exactly 0.0 also returns true.
     */
    public static boolean isLoadReverseGeoCoord(double lat, double lng) {
        double oldLatitude = PreferenceStore.getInstance().getDouble("OLD_LATITUE", 0.0);
        double oldLongitude = PreferenceStore.getInstance().getDouble("OLD_LONGITUDE", 0.0);
        if(oldLatitude == 0.0 || oldLongitude == 0.0) { // 초기값
            PreferenceStore.getInstance().putDouble("OLD_LATITUE", lat);
            PreferenceStore.getInstance().putDouble("OLD_LONGITUDE", lng);
            return true;    // 새로운
        } else {            // 두번째 이후 오는 값
            // The new point is stored before comparing, so each call is measured against the
            // previous call, not against the last point that triggered a lookup. Small steady
            // moves therefore never add up past the threshold.
            PreferenceStore.getInstance().putDouble("OLD_LATITUE", lat);
            PreferenceStore.getInstance().putDouble("OLD_LONGITUDE", lng);
            double distance = getDistance(lat, lng, oldLatitude, oldLongitude);
            // The distance is in meters from the first overload. Example: old (37.000, 127.0) and
            // new (37.001, 127.0) are about 111 m apart, which returns true.
            if(distance > 100.0) { // 100.0 is length of onetime moving
                return true; // heavy moving
            } else {
                return false;
            }
        }
    }

    public static void setAddress(String address) {
        PreferenceStore.getInstance().putString("LAST_ADDRESS", address);
    }

    /**
     * 리스너 등록 해제하기
     */
    public void close() {
        if (locationManager != null) {
            // When neither fine nor coarse permission is granted, the method returns without
            // calling removeUpdates.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED ) {
                return;
            }

            locationManager.removeUpdates(listener);
        }
    }

    /**
     * Check that Location Servie is ON or OFF (at setting local)
     */
    public boolean isGpsOn() {
        // Checks only the GPS provider; an enabled network provider does not make this true.
        boolean isOn = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
        Logger2.error("GPS:"+isOn);
        return isOn;
    }

    /**
     * Check that Location Servie is ON or OFF (at setting local)
     * if OFF then move Location Service local
     */
    public boolean isGpsOn(final Activity activity, int resultCode) {
        boolean isOn = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
        Logger2.error("GPS:"+isOn);
        if (!isOn) {
            // The settings screen's result comes back to the activity's onActivityResult, with
            // resultCode used as the request code.
            activity.startActivityForResult(new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS ), resultCode);
        }
        return isOn;
    }

    public void moveGpsSetting(Activity activity, int resultCode) {
        activity.startActivityForResult(new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS ), resultCode);
    }

    // location latitude, longitude call back interface
    public interface LocationCallback {
        /**
         * start ignores the boolean this returns.
         */
        boolean onGetLocation(Location location, double latitude, double longitude);
    }

    // agree permission call back interface
    public interface AgreeListener {
        void onAgree(boolean isAgree);
    }

    /**
     * start registers this single instance with both providers, and close removes it. Every
     * callback here only logs or does nothing, so updates after start never reach a
     * LocationCallback; callers receive only last-known fixes.
     */
    private LocationListener listener = new LocationListener() {

        public void onLocationChanged(Location location) {
        }

        /**
         * GPS 강제 종료시 호출됨.
         */
        public void onProviderDisabled(String provider) {
            Logger2.error("provider:"+provider);
        }

        /**
         * GPS 가 강제 ON 되었을 때
         */
        public void onProviderEnabled(String provider) {
            Logger2.error("provider:"+provider);
        }

        /**
         * provider의 On/Off 해도 발생하고 유효한 위치 수신시에도 발생
         */
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Logger2.error("");
        }
    };

    /**
     * 위치 요청
     */
    public void start(LocationCallback callback) {
        //set gps default option : minTime 60 sec, minDistance 10m
        boolean isGPSEnabled = locationManager.isProviderEnabled (LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled (LocationManager.NETWORK_PROVIDER);
        Logger2.error("isGPSEnabled="+isGPSEnabled);
        Logger2.error("isNetworkEnabled="+isNetworkEnabled);

        // Set once the GPS fix has been delivered, so the network fix is skipped and the callback
        // runs at most once per start. It runs zero times when no provider is enabled, permission
        // is missing, or neither provider has a last-known location.
        boolean isSucceed = false;
        if (isGPSEnabled) {
            // Register the listener with the Location Manager to receive location updates
            try {
                // Updates are requested with a minimum of 60000 ms and 10 m. A SecurityException
                // from missing permission is only logged, and execution falls through to the
                // network branch.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 10, listener);
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    Logger2.error("GPS_PROVIDER|Latitude:" + latitude + ", Longitude:" + longitude);
                    callback.onGetLocation(location, latitude, longitude);
                    isSucceed = true;
                }
            } catch (SecurityException e) {
                Log.i(tag, "start Location Error  _______ " + e);
            }
        }
        if (isNetworkEnabled) {
            // If both location permissions are missing, start ends silently here without calling
            // the callback.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 10, listener);
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                Logger2.error("NETWORK_PROVIDER|Latitude:" + latitude + ", Longitude:" + longitude);
                if (!isSucceed) {
                    callback.onGetLocation(location, latitude, longitude);
                }
            }
        }
    }
}
