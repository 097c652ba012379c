package backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import net.obnenix.yixin.patient.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): the backend stand-in, then the app's launcher screen in Robolectric, its
 * host here. It lets the splash move on and prints the screen it reached.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Backend.start();
		Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next;
		long end = System.currentTimeMillis() + 15000;
		while ((next = shadowOf(splash).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		if (next == null) {
			System.out.println("The app stayed on its splash screen.");
			return;
		}
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("The app started and reached " + screen.getClass().getSimpleName());
	}
}
