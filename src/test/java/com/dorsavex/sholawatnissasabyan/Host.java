/*
 * Stands in for the launcher and the system under Robolectric. newProcess resets static state
 * between tests by reflection. launch resolves the launcher intent and sets up that activity.
 * runServices creates and starts each requested service in request order, with rising start ids,
 * idling the loopers after each so that any starts they trigger are picked up too. await polls for
 * work on the app's own threads, while pipe, worker and receive let tests hold such work at a
 * known point and watch its broadcasts.
 */
package com.dorsavex.sholawatnissasabyan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Android's part under Robolectric: launches the app as the launcher does and runs each service
 * that the app starts, as the system would.
 */
final class Host {
	/**
	 * The instances that runServices built, in start order; newProcess clears the list.
	 */
	static final List<Service> services = new ArrayList<>();
	/**
	 * Never reset, so every start id is unique within the whole test run.
	 */
	private static int startId;

	private Host() {
	}

	/** Clears what a process keeps in static fields, as a new process would have it. */
	static void newProcess() throws Exception {
		Audioplayer_1595761621_d1726b7b8c_PlaylistManager.setCurrentPlaylist(null);
		// caches is a private static field, so it is reached and emptied by reflection.
		Field caches = AudioCacheService.class.getDeclaredField("caches");
		caches.setAccessible(true);
		((Map<?, ?>) caches.get(null)).clear();
		// Receivers of the activities of an earlier test would still hear this test's broadcasts.
		Field broadcastManager = LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcastManager.setAccessible(true);
		// With the singleton set to null, the next getInstance builds a fresh manager that has no
		// receivers.
		broadcastManager.set(null, null);
		services.clear();
	}

	/** Starts the activity that the launcher starts, as a new task. */
	@SuppressWarnings("unchecked")
	static ActivityController<Audioplayer_1595761621_d1726b7b8c> launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the manifest's launcher entry, so the test follows whichever
		// activity the manifest names.
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<Audioplayer_1595761621_d1726b7b8c> controller =
			(ActivityController<Audioplayer_1595761621_d1726b7b8c>) (ActivityController<?>) Robolectric.buildActivity(activity, intent).setup();
		runServices();
		return controller;
	}

	/** Runs the started services, and those that they lead to, until none is left. */
	static void runServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Idling first delivers any queued messages that may start services.
		idle();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			// Each service gets create and one start command; stopping and destroying are left to
			// the test.
			services.add(Robolectric.buildService(service, intent).create().startCommand(0, ++startId).get());
			idle();
		}
	}

	static void idle() {
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			// Background loopers run first, so results they post to the main thread are handled in
			// the same call.
			if (looper != Looper.getMainLooper()) {
				shadowOf(looper).idle();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles until the condition holds, for work on threads of the app's own. */
	static void await(BooleanSupplier condition) throws Exception {
		// Checks every 10 ms for up to 10 seconds, running services in between; the last
		// runServices handles starts made by the final step.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			runServices();
		}
		runServices();
	}

	/** Makes the app's file a named pipe, whose reader waits until the test writes to it. */
	static File pipe(String filename) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), filename);
		// Needs a host that has mkfifo; a nonzero exit fails the test.
		if (new ProcessBuilder("mkfifo", file.getPath()).start().waitFor() != 0) {
			throw new AssertionError("mkfifo failed");
		}
		return file;
	}

	/** The worker thread of the IntentService created last of its class. */
	static Thread worker(Class<? extends Service> service) {
		String name = "IntentService[" + service.getSimpleName() + "]";
		// IntentService names its thread IntentService[name], and the highest thread id is taken
		// as the newest. get throws when no such thread exists.
		return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().equals(name)).max(Comparator.comparingLong(Thread::getId)).get();
	}

	/** Collects the local broadcasts of these actions, as the app's receivers get them. */
	static List<Intent> receive(String... actions) {
		IntentFilter filter = new IntentFilter();
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		for (String action : actions) {
			filter.addAction(action);
		}
		List<Intent> received = new ArrayList<>();
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter);
		return received;
	}

	/** The titles that the track list shows. */
	static List<String> shownTitles(Activity activity) {
		RecyclerView list = activity.findViewById(R.id.tracks);
		List<String> titles = new ArrayList<>();
		// Only the children laid out at this moment are read, so titles scrolled off screen are
		// not included.
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}
}
