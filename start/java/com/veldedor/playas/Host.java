/*
 * Helpers shared by the Robolectric tests and StartApp. prepare must run before any activity is
 * built: it starts WebStandin, grants the location permissions, gives the network provider a last
 * known location at LAT and LNG, and installs the Maps package record. settle and background wait
 * for the AsyncTask pool to empty, and settle also runs the main looper, so that loaded results
 * are applied before anything is checked. tapDrawer, switchTo and openedBeach wrap the usual
 * navigation around these waits, while show and texts write out what a view displays as a PNG file
 * and as printed lines.
 */
package com.veldedor.playas;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import standin.WebStandin;

/**
 * Puts the Robolectric host in the state a phone would be in: the web services' stand-in running
 * and the network pointed at it, a network location on the Málaga coast, the Google Maps app installed.
 */
public final class Host {

	/**
	 * Latitude and longitude of the network location that prepare sets.
	 */
	public static final double LAT = 36.72, LNG = -4.42;

	public static Application prepare() {
		// Started first, before any activity that loads data exists.
		WebStandin.start();
		Application app = RuntimeEnvironment.getApplication();
		// Granted at once, so the app's permission checks pass without a runtime prompt.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		ShadowLocationManager slm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		slm.setLocationEnabled(true);
		slm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(LAT);
		l.setLongitude(LNG);
		l.setTime(System.currentTimeMillis());
		slm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
		// Installs only a package record with no activities, so a lookup by package name finds the
		// Maps app.
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		maps.applicationInfo = new ApplicationInfo();
		maps.applicationInfo.packageName = maps.packageName;
		shadowOf(app.getPackageManager()).installPackage(maps);
		return app;
	}

	/** Taps a drawer entry as the user does and waits for what it loads. */
	public static void tapDrawer(DrawerMain main, int item) {
		// performItemClick runs the list's item click listener as a tap would, with item as the
		// position in the drawer list.
		shadowOf((ListView) main.findViewById(R.id.drawer_list)).performItemClick(item);
		settle();
	}

	/** The beach screen that the last tap started, once it has loaded. */
	public static FlipperActivity openedBeach(Context from) {
		// getNextStartedActivity takes the oldest intent the application recorded as started and
		// removes it, so a second call sees the next one.
		FlipperActivity beach = Robolectric.buildActivity(FlipperActivity.class, shadowOf((Application) from.getApplicationContext()).getNextStartedActivity()).setup().get();
		settle();
		return beach;
	}

	/** Runs the main looper until it and the AsyncTask threads have nothing left to do. */
	public static void settle() {
		// The cast holds because AsyncTask's shared pool is a ThreadPoolExecutor; its active count
		// and queue show whether tasks are still running.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 60000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			// Each round moves the paused main looper's clock on by 100 ms, which runs due
			// messages and timers. Three quiet rounds in a row end the wait, because a finishing
			// task can post work that starts another; a sequence of busy, quiet, quiet, busy
			// resets the count to 0. The 60 s limit ends the wait even if work keeps coming.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle();
			quiet = busy ? 0 : quiet + 1;
			// The real sleep gives the pool threads time to run between rounds; an interrupt ends
			// the wait at once.
			try { Thread.sleep(50); } catch (InterruptedException e) { return; }
		}
	}

	/** Waits for the AsyncTask threads without running the main looper, so their results stay queued. */
	public static void background() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Uses the same rule of three quiet checks as settle, but with no time limit and without
		// advancing the main looper, so onPostExecute and other posted results stay pending for
		// the caller to run.
		for (int quiet = 0; quiet < 3; quiet = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() ? 0 : quiet + 1) {
			try { Thread.sleep(50); } catch (InterruptedException e) { return; }
		}
	}

	/** Taps a drawer entry and carries out the fragment change without running anything else. */
	public static void switchTo(DrawerMain main, int item) {
		shadowOf((ListView) main.findViewById(R.id.drawer_list)).performItemClick(item);
		// Applies the fragment change at once; the new fragment's posted work and its tasks are
		// left for the caller to run.
		main.getSupportFragmentManager().executePendingTransactions();
	}

	/** Saves the view as a PNG under target/ and prints the texts it shows. */
	public static void show(View root, String name) throws Exception {
		// A view that has never been laid out has width 0, so it is measured at the screen width
		// and at its natural height, then laid out, before it can be drawn.
		if (root.getWidth() == 0) {
			int width = root.getResources().getDisplayMetrics().widthPixels;
			root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		}
		// Math.max(1, ...) is needed because createBitmap rejects a width or height of 0.
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// The project.build.directory property if set, else a relative target folder; the folder
		// must exist, or FileOutputStream throws.
		File f = new File(System.getProperty("project.build.directory", "target"), name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// PNG is lossless, so the quality value 100 has no effect.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + name + " (" + f + ")");
		for (String t : texts(root)) System.out.println(t);
	}

	public static void show(Activity a, String name) throws Exception {
		show(a.getWindow().getDecorView(), name);
	}

	/** The texts that the view and its visible children show. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A GONE or INVISIBLE view is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE) return;
		// Empty texts are left out; the order is depth first, with a parent before its children.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
		}
	}
}
