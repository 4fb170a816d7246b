package com.talrotia.android.iq.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static app.login.LoggedInStart.find;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ettrade.ssplus.android.ffgwm.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.talrotia.android.iq.AppStart;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.home2.HomeFragment;
import app.res.IdRes;

/** The company's office on a map, from the dashboard's company tile. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class CompanySiteTest {

    /** The dashboard's company tile opens the map with one marker on the office, whose info window names it. */
    @Test
    public void companyTileShowsOfficeOnMap() throws Exception {
        MainActivity main = AppStart.toMain();
        ModuleManager.changeMainMenu(ModuleManager.DASH_BOARD);
        Fragment home = null;
        long end = System.currentTimeMillis() + 10000;
        while ((home == null || home.getView() == null) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            home = find(main.getSupportFragmentManager(), HomeFragment.class);
        }
        assertNotNull("dashboard home", home);
        home.getView().findViewById(IdRes.omDashboard03).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CompanySiteActivity.class.getName(), next.getComponent().getClassName());

        CompanySiteActivity site = Robolectric.buildActivity(CompanySiteActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SupportMapFragment mapFragment = (SupportMapFragment) site.getSupportFragmentManager().findFragmentById(R.id.map);
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, map[0].getMarkers().size());
        Marker office = map[0].getMarkers().get(0);
        assertEquals(site.getString(R.string.com_talrotia_map_name1), office.getTitle());
        assertEquals(office.getPosition().latitude, map[0].getCameraTarget().latitude, 1e-9);
        assertEquals(office.getPosition().longitude, map[0].getCameraTarget().longitude, 1e-9);
        View info = map[0].getInfoWindowView(office);
        assertEquals(office.getTitle(), ((TextView) info.findViewById(R.id.name)).getText().toString());
        assertEquals(site.getString(R.string.com_talrotia_map_location1), ((TextView) info.findViewById(R.id.location)).getText().toString());
        for (int id : new int[]{R.id.name, R.id.location, R.id.phone, R.id.fax}) {
            assertFalse("info in key form", ((TextView) info.findViewById(id)).getText().toString().startsWith("Com talrotia"));
        }
    }
}
