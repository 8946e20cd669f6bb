// Stand-in for the Baidu geocoder: every non-empty address resolves, on the main thread, to the position in
// com.baidu.location.LocationSettings; an empty one is not found. destroy() drops answers not yet delivered.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationSettings;
import com.baidu.mapapi.model.LatLng;

public class GeoCoder {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener mListener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        final OnGetGeoCoderResultListener listener = mListener;
        if (listener == null) {
            return false;
        }
        final boolean found = !TextUtils.isEmpty(option.mAddress);
        mHandler.post(() -> {
            BDLocation location = LocationSettings.read();
            listener.onGetGeoCodeResult(
                    new GeoCodeResult(found ? new LatLng(location.getLatitude(), location.getLongitude()) : null));
        });
        return true;
    }

    public void destroy() {
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }
}
