/*
 * Sets up the device side once in its constructor: it enables the location providers, registers
 * the tones, and creates and binds the single GPS service. launch then places activities on a
 * stack, which follow keeps in step with what the app starts and finishes. Tests drive the app
 * through launch, fix, back and leaveAndReturn, each of which ends in settle, and read results
 * through top, texts and print.
 */
package com.dalretia.pandabus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalretia.pandabus.ui.GpsLocationService;
import com.dalretia.pandabus.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Plays the part of the device and the system for the app under Robolectric: location providers on,
 * tones playable, the GPS service bound through its action, each activity the app starts brought to the
 * front (the one before it paused and stopped, or destroyed when it finished), and the main looper kept
 * turning while replies come from the bus server replacement.
 */
public final class AppHost {

	/**
	 * The action the app uses to bind and start the GPS service; the constructor and follow both
	 * match on it.
	 */
	public static final String GPS_ACTION = "com.dalretia.pandabus.ui.map.GpsLoggingService";

	public final Application app = RuntimeEnvironment.getApplication();
	public final GpsLocationService gpsService;
	/** How often the app started the GPS service (a started service outlives its bindings). */
	public int gpsStarts;
	/**
	 * Activity controllers from bottom to top; the last one is the activity in front.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/** Intents the app started for other apps (market, browser, mail, settings), oldest first. */
	public final List<Intent> outside = new ArrayList<Intent>();

	public AppHost() {
		// TestBus.server() runs before the service or any activity is built.
		TestBus.server();
		LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// the device has a speaker: the alarm tones play
		for (int tone : new int[] { R.raw.alarm, R.raw.arriving }) {
			// Each tone is registered under its android.resource URI with a 1000 ms duration and
			// no preparation delay, so a MediaPlayer can prepare and play it.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + tone),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		Intent bind = new Intent(GPS_ACTION);
		// Built and created once, so every bind from the app reaches this same instance.
		gpsService = Robolectric.buildService(GpsLocationService.class, bind).create().get();
		// The binder handed to the app is the one returned by the onBind call made here.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, GpsLocationService.class), gpsService.onBind(bind));
		// as on a device, unbinding does not call the connection's onServiceDisconnected
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		// the system lists it among the running services
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, GpsLocationService.class);
		shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
	}

	/** Opens an activity as the launcher or a test would, and follows what it starts. */
	public <T extends Activity> T launch(Class<T> type, Intent intent) {
		// Only builds the controller; bringToFront runs the lifecycle, and settle then handles
		// anything the activity started.
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		bringToFront(c);
		settle();
		return c.get();
	}

	/** The activity in front. */
	public Activity top() {
		// Throws IndexOutOfBoundsException when nothing has been launched yet.
		return stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top(Class<T> type) {
		// Waits because an activity started on the looper only reaches the stack once follow runs.
		waitFor(type.getSimpleName() + " in front", () -> type.isInstance(top()));
		return (T) top();
	}

	/** A location fix from the device's GPS. */
	public void fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// Accuracy and both timestamps are set so the fix carries the current wall-clock and
		// elapsed times.
		l.setAccuracy(20);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(l);
		settle();
	}

	/**
	 * The activity in front goes out of sight and comes back: covered by a dialog-style activity or an
	 * overlay it is only paused; sent to the background (Home, then back to the app) it stops too.
	 */
	public void leaveAndReturn(boolean stopped) {
		ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
		// Follows the lifecycle order: pause, then stop and restart only when sent away, then
		// resume.
		c.pause();
		if (stopped) {
			c.stop().restart();
		}
		c.resume();
		settle();
	}

	/** Presses Back on the activity in front. */
	public void back() {
		// Calls onBackPressed directly; settle then removes the activity if it finished.
		top().onBackPressed();
		settle();
	}

	/** Turns the main looper until the condition holds (at most 30 s), following started activities. */
	public void waitFor(String what, BooleanSupplier condition) {
		// follow runs on every poll, so activities started while waiting are on the stack before
		// the condition is checked.
		TestBus.waitFor(what, () -> {
			follow();
			return condition.getAsBoolean();
		});
	}

	/** Runs what is due now and follows started activities. */
	public void settle() {
		// Ends once a pass of follow finds nothing started or finished.
		TestBus.waitFor("main looper", () -> !follow());
	}

	/**
	 * Brings each started activity to the front and the one below a finished one back; true if one was
	 * started. Called before the looper runs, it lets the system act first, as on a device.
	 */
	public boolean follow() {
		boolean any = false;
		Intent next;
		// a start of the GPS service reaches the running one
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			// Starts that carry any other action are taken off the queue and dropped.
			if (GPS_ACTION.equals(next.getAction())) {
				// The start id counts up from 1 across the whole test.
				gpsService.onStartCommand(next, 0, ++gpsStarts);
			}
		}
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			any = true;
			// An intent with no component is recorded as going to another app and is not launched.
			if (next.getComponent() == null) {
				outside.add(next);
				continue;
			}
			try {
				// Loads the target by class name; a name with no class here fails the test with
				// IllegalStateException.
				@SuppressWarnings("unchecked")
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				bringToFront(Robolectric.buildActivity(type, next));
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		// activities that finished themselves leave the stack; the one below comes back
		for (int i = stack.size() - 1; i >= 0; i--) {
			// Walks from the top down, so removing index i leaves the lower indices valid.
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				stack.remove(i);
				// After the removal, i equals size only if the removed activity was on top; the
				// one below it, if any, restarts and resumes before the finished one is stopped
				// and destroyed.
				if (i == stack.size() && i > 0) {
					c.pause();
					stack.get(i - 1).restart().resume();
				}
				c.stop().destroy();
				any = true;
			}
		}
		return any;
	}

	private void bringToFront(ActivityController<? extends Activity> c) {
		// The previous top is paused before the new one starts, and stopped after the new one is
		// visible unless it is finishing; a finishing one is stopped and destroyed in follow
		// instead.
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null) {
			below.pause();
		}
		stack.add(c);
		// visible() attaches the window, so the views can be laid out and drawn.
		c.create().start().postCreate(null).resume().visible();
		if (below != null && !below.get().isFinishing()) {
			below.stop();
		}
	}

	/** The texts a user sees on the screen in front, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// An invisible or gone view hides its whole subtree, so its children are not visited.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews are skipped; buttons and edit fields count too, being TextViews.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Prints what the screen in front shows, and saves it as target/screens/NAME.png. */
	public void print(String name) {
		View decor = top().getWindow().getDecorView();
		System.out.println("[" + top().getClass().getSimpleName() + "] " + texts(decor));
		// A window not yet laid out has zero size, and then only the texts are printed.
		if (decor.getWidth() > 0 && decor.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File file = new File("target/screens/" + name + ".png");
			// Creates target/screens when it is missing; the path is relative to the working
			// directory.
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
