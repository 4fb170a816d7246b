/*
 * Shows a map with one marker at a fixed coordinate, with an info window of contact text for that
 * marker. onCreate sets the layout, pads the content for the status bar, requests the map
 * asynchronously and checks Play services availability, showing the library's error dialog when
 * the check fails. onMapReady places the marker with the title loaded in onCreate, moves the
 * camera to it and installs the info window adapter.
 */
package com.talrotia.android.iq.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

import app.ui.AppBridge;

import com.ettrade.ssplus.android.ffgwm.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class CompanySiteActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Request code passed to the Play services error dialog.
     */
    public static final int REQUEST_CODE = 0;

    private String markerTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppBridge.applyTheme(this, false);

        setContentView(R.layout.com_talrotia_company_site);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), CompanySiteActivity::applySystemBarInsets);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        markerTitle = AppBridge.getFormattedString(R.string.com_talrotia_map_name1);
        int status = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().getErrorDialog(this, status,
                    REQUEST_CODE).show();
        }
    }

    /**
     * Only status bar insets are applied as padding on the content view; the insets are returned
     * unconsumed, so child views still receive them.
     */
    private static WindowInsetsCompat applySystemBarInsets(View view, WindowInsetsCompat windowInsets) {
        Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return windowInsets;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        LatLng latLng = new LatLng(22.29274, 114.20711);
        map.addMarker(new MarkerOptions().position(latLng).title(markerTitle));
        // Centers the camera on the marker at zoom level 13.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
        map.setInfoWindowAdapter(new CompanyInfoWindowAdapter());
    }

    /**
     * getInfoWindow returns null, so the map keeps its default window frame and asks
     * getInfoContents for the inner view. That view is inflated once per adapter and refilled on
     * each call.
     */
    private class CompanyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private final View infoView = getLayoutInflater().inflate(R.layout.com_talrotia_companydetail, null);

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        /**
         * The marker title fills the name field, while location, phone and fax come from fixed
         * strings, so any marker shows the same contact details.
         */
        @Override
        public View getInfoContents(Marker marker) {
            ((TextView) infoView.findViewById(R.id.name)).setText(marker.getTitle());
            ((TextView) infoView.findViewById(R.id.location)).setText(AppBridge.getFormattedString(R.string.com_talrotia_map_location1));
            ((TextView) infoView.findViewById(R.id.phone)).setText(AppBridge.getFormattedString(R.string.com_talrotia_map_phone1));
            ((TextView) infoView.findViewById(R.id.fax)).setText(AppBridge.getFormattedString(R.string.com_talrotia_map_fax1));
            return infoView;
        }
    }
}
