/*
 * Checks that Device.getLocation hands the game one GPS fix as "longitude,latitude" text and
 * ignores any fix that follows.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.JalreVex.Android.Device;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Its own class: Device keeps the LocationManager of the first activity that starts in a JVM. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
	private static Location fix(double longitude, double latitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(longitude);
		location.setLatitude(latitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void oneFixReachesTheGameAsLongitudeCommaLatitude() {
		// Granted before the activity is built, so Device's location request is permitted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

		// Asks for a fix; nothing reaches the game until a location arrives.
		Device.getLocation();
		shadowOf(manager).simulateLocation(fix(121.47, 31.23));
		// Idling the main looper delivers each fix to the listener before the next one is sent.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(manager).simulateLocation(fix(116.4, 39.9));
		shadowOf(Looper.getMainLooper()).idle();

		// Only the first fix, 121.47 and 31.23 joined by a comma, reaches the game.
		assertEquals(Arrays.asList("121.47,31.23"), Game.answers(Device.class, "getLocation"));
	}
}
