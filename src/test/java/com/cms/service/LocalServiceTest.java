/*
 * Tests LocalService by setting a last-known GPS fix on the shadow location manager, then starting
 * the service and idling the main looper. runService then reads the broadcasts the application
 * recorded. The broadcast list is taken before the controller is destroyed, so only what the
 * started service sent is counted. A fix in range is broadcast with its coordinates, its accuracy
 * as radius and a fixed address text. A latitude of 0.5 comes out as zero coordinates, and with no
 * fix nothing is sent.
 */
package com.cms.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/**
 * Uses no custom application, so the default application object receives the permissions and
 * broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalServiceTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Both location permissions are granted, so a missing permission cannot be the reason for
		// an empty broadcast list.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/**
	 * The provider is enabled and given a last-known fix. The test with no fix skips this call, so
	 * the provider stays without a location.
	 */
	private void setGpsFix(double lat, double lng) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// Accuracy 12 is what the first test expects back as the "radius" extra.
		fix.setAccuracy(12f);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Starts the service, lets the first fix arrive and returns the broadcasts it sent. */
	private List<Intent> runService() {
		ServiceController<LocalService> controller = Robolectric.buildService(LocalService.class).create().startCommand(0, 1);
		// Idling the main looper lets the service's location work and its broadcast run before the
		// list is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		controller.destroy();
		return sent;
	}

	@Test
	public void aFixIsBroadcastToTheAppWithAPlaceholderAddress() {
		setGpsFix(39.9, 116.4);
		List<Intent> sent = runService();
		assertEquals(1, sent.size());
		Intent intent = sent.get(0);
		assertEquals("location.cms.receiver", intent.getAction());
		assertEquals(app.getPackageName(), intent.getPackage());
		assertEquals(39.9, intent.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(116.4, intent.getDoubleExtra("longitude", 0), 1e-9);
		assertEquals(12f, intent.getFloatExtra("radius", 0), 1e-6);
		assertEquals("暂无地址内容,请联网后尝试", intent.getStringExtra("addr"));
	}

	@Test
	public void aFixOutsideTheValidRangeIsBroadcastAsZero() {
		setGpsFix(0.5, 116.4);
		List<Intent> sent = runService();
		assertEquals(1, sent.size());
		// A default of -1 tells a broadcast zero apart from a missing extra.
		assertEquals(0.0, sent.get(0).getDoubleExtra("latitude", -1), 0);
		assertEquals(0.0, sent.get(0).getDoubleExtra("longitude", -1), 0);
	}

	@Test
	public void withoutALocationNothingIsBroadcast() {
		assertTrue(runService().isEmpty());
	}
}
