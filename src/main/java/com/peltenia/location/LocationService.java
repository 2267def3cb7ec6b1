package com.peltenia.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.peltenia.app.App;
import com.peltenia.app.thread.ZozoHandlerThreadFactory;
import com.peltenia.app.util.LogUtil;
import com.peltenia.business.ZOZOBusinessService;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Locale;

/**
 * The user's position from the platform LocationManager. Each fix is posted as a ZOZOLocation,
 * which CommonService uploads; its city is kept as the user's address.
 */
public class LocationService {
    private static final String TAG = "LocationService";
    /** Seconds a position waits for a listener. */
    private static final int REPORT_TRIES = 60;
    private volatile String address = "";

    public static LocationService g() {
        return ZOZOBusinessService.getInstance().getLocationService();
    }

    /**
     * Reads the newest last-known position of the enabled providers on the business thread (the
     * city lookup may go to the network) and posts it.
     */
    public void doGetLoaction() {
        ZozoHandlerThreadFactory.getBusinessThread().post(new Runnable() {
            @Override
            public void run() {
                Context context = App.getInstance().getApplicationContext();
                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                Location best = null;
                try {
                    for (String provider : manager.getProviders(true)) {
                        Location l = manager.getLastKnownLocation(provider);
                        if (l != null && (best == null || l.getTime() > best.getTime())) {
                            best = l;
                        }
                    }
                } catch (SecurityException e) {
                    LogUtil.w(TAG, "no location permission");
                }
                if (best == null) {
                    return;
                }
                ZOZOLocation location = new ZOZOLocation();
                location.longtitude = String.valueOf(best.getLongitude());
                location.latitude = String.valueOf(best.getLatitude());
                location.city = cityOf(context, best);
                if (!TextUtils.isEmpty(location.city)) {
                    address = location.city;
                }
                report(location, REPORT_TRIES);
            }
        });
    }

    /**
     * A location client answers some time after the splash asks; this position is known at once,
     * before CommonService is built and listens on a cold start. So it is held and offered again
     * each second until a subscriber takes it.
     */
    private void report(final ZOZOLocation location, final int tries) {
        if (EventBus.getDefault().hasSubscriberForEvent(ZOZOLocation.class)) {
            EventBus.getDefault().post(location);
        } else if (tries > 0) {
            ZozoHandlerThreadFactory.getBusinessThread().postDelayed(new Runnable() {
                @Override
                public void run() {
                    report(location, tries - 1);
                }
            }, 1000);
        }
    }

    private String cityOf(Context context, Location location) {
        if (!Geocoder.isPresent()) {
            return "";
        }
        try {
            List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                Address a = found.get(0);
                String city = a.getLocality() != null ? a.getLocality() : a.getAdminArea();
                return city == null ? "" : city;
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "no city for the position: " + e);
        }
        return "";
    }

    /**
     * The city of the last fix, or "" before one is known.
     */
    public String getAddresss() {
        return address;
    }

    public static class ZOZOLocation {
        public String longtitude;
        public String latitude;
        public String city;
    }
}
