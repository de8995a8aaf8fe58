/*
 * Shows one place on a map: a marker at the latitude and longitude passed in the launch intent,
 * titled with the passed nickname. onCreate reads the extras and asks the map fragment for its map
 * asynchronously, and onMapReady places the marker and moves the camera.
 */
package com.jalribex.achat.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.jalribex.achat.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMapActivity extends ActionBarActivity implements OnMapReadyCallback {

    private double mLat;
    private double mLon;
    private String mNickname;
    private String mProfileUrl;

    private GoogleMap googleMap;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // setMyLocationEnabled is called only when at least one location permission, fine or
        // coarse, is held.
        if (!(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            this.googleMap.setMyLocationEnabled(false);
        }

        // 마커 추가하기
        this.googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(mLat, mLon))
                .title(mNickname));

        // 카메라를 해당 위치로 옮기기
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(mLat, mLon), 0));
        // The camera first jumps to the point at zoom 0 and is then animated to zoom 15 over 100
        // ms.
        this.googleMap.animateCamera(CameraUpdateFactory.zoomTo(15), 100, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_map);

        super.actionBarButtonViewSetting(ActionBarActivity.ACTION_BAR_TYPE.ACTION_BAR_DETAIL);
        super.setTextFiled(getResources().getString(R.string.achat_str_0041));

        // Missing lat or lon extras default to 0, which places the marker at 0,0.
        mLat = getIntent().getDoubleExtra("lat", 0);
        mLon = getIntent().getDoubleExtra("lon", 0);
        mNickname = getIntent().getStringExtra("nickname");
        mProfileUrl = getIntent().getStringExtra("profile");

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // onMapReady uses mLat, mLon and mNickname, so they are read from the intent before this
        // request.
        mapFragment.getMapAsync(this);

    }

    @Override
    public void onBackPressed() {
        // Back closes the activity directly with finish().
        finish();
    }

    @Override
    public void onExitButton(View view) {
        super.onExitButton(view);
    }
}
