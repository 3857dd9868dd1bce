/*
 * Stand-in for the part of Android that runs around the app on a device (activity manager, service
 * binding, the permission dialog, the storage and the media decoder) under Robolectric, which creates
 * activities and services only when asked: it creates the manifest's Application with the service the app
 * binds, grants the manifest's permissions as a user accepts them, has the external storage mounted and
 * the app's sounds playable, starts the launcher activity, and then follows the app's
 * startActivity(ForResult), finish and setResult calls while it runs the main looper. Used by the start
 * command (com.symetia.stub.Start) and by the tests (com.symetia.ceibaii.TestApp).
 * Needs lazyApplication=ON (robolectric.properties): the service exists before the Application binds it.
 */
package com.symetia.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.symetia.ceibaii.CeibaiiLocalService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

public class AppHost {
	/** Steps in which time passes while waiting. */
	private static final long STEP_MS = 20;

	/** An activity on the back stack, with the activity that started it for a result. */
	private static class Entry {
		final ActivityController<? extends Activity> controller;
		final Entry caller;
		final int requestCode;
		boolean resumed = true;

		Entry(ActivityController<? extends Activity> controller, Entry caller, int requestCode) {
			this.controller = controller;
			this.caller = caller;
			this.requestCode = requestCode;
		}
	}

	private final List<Entry> mStack = new ArrayList<Entry>();
	private Application mApp;

	/** Creates the Application with its service and grants the manifest's permissions, on a device with its storage mounted. */
	public Application createApp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		CeibaiiLocalService service = new CeibaiiLocalService();
		IBinder binder = service.onBind(null);
		ShadowInstrumentation instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
		ReflectionHelpers.callInstanceMethod(instrumentation, "setComponentNameAndServiceForBindService",
				ClassParameter.from(ComponentName.class,
						new ComponentName("com.ixnetia.ceibaii.herocms", CeibaiiLocalService.class.getName())),
				ClassParameter.from(IBinder.class, binder));
		mApp = RuntimeEnvironment.getApplication();
		ServiceController.of(service, new Intent(mApp, CeibaiiLocalService.class)).create();
		String[] permissions = mApp.getPackageManager()
				.getPackageInfo(mApp.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(mApp).grantPermissions(permissions);
		idle();
		return mApp;
	}

	/** Starts the launcher activity, as tapping the app's icon does. */
	public Activity launch() throws Exception {
		start(mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName()), -1);
		idle();
		return top();
	}

	/** The activity on top, or null when the app has none left. */
	public Activity top() {
		return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).controller.get();
	}

	/** Runs what the main looper has due and follows the activities started and finished meanwhile. */
	public void idle() throws Exception {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (follow());
	}

	/** Lets ms milliseconds pass: background threads run in real time, the main looper's clock follows. */
	public void run(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		runUntil(() -> System.currentTimeMillis() >= end, Long.MAX_VALUE);
	}

	/** Runs until the condition holds; fails after timeoutMs. */
	public void waitFor(String what, long timeoutMs, BooleanSupplier condition) throws Exception {
		if (!runUntil(condition, timeoutMs)) {
			throw new AssertionError("timed out waiting for " + what);
		}
	}

	private boolean runUntil(BooleanSupplier condition, long timeoutMs) throws Exception {
		long start = System.currentTimeMillis();
		long last = start;
		idle();
		while (!condition.getAsBoolean()) {
			if (last - start > timeoutMs) {
				return false;
			}
			Thread.sleep(STEP_MS);
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(now - last, TimeUnit.MILLISECONDS);
			last = now;
			idle();
			frame();
		}
		return true;
	}

	/** Called after each step of time; a host with a screen draws it here, as the display does. */
	protected void frame() throws Exception {
	}

	/** Ends every activity, top first. */
	public void finishAll() throws Exception {
		while (!mStack.isEmpty()) {
			end(mStack.get(mStack.size() - 1));
		}
	}

	private boolean follow() throws Exception {
		boolean changed = false;
		ShadowInstrumentation instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
		ShadowActivity.IntentForResult started;
		while ((started = ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivityForResult")) != null) {
			// no component: the system's own screens (the permission request), which the host does not show
			if (started.intent.getComponent() != null) {
				start(started.intent, started.requestCode);
				changed = true;
			}
		}
		for (int i = mStack.size() - 1; i >= 0; i--) {
			if (i < mStack.size() && mStack.get(i).controller.get().isFinishing()) {
				end(mStack.get(i));
				changed = true;
			}
		}
		return changed;
	}

	private void start(Intent intent, int requestCode) throws Exception {
		Entry caller = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
		if (caller != null && caller.resumed) {
			caller.controller.pause();
		}
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// Every start pushes a new activity; intent flags and launch modes, which Android honours
		// (clearing the task, reusing the top activity), are not applied.
		mStack.add(new Entry(Robolectric.buildActivity(cls, intent).setup(), requestCode >= 0 ? caller : null, requestCode));
		if (caller != null && caller.resumed) {
			caller.controller.stop();
			caller.resumed = false;
		}
	}

	private void end(Entry e) {
		boolean wasTop = e == mStack.get(mStack.size() - 1);
		mStack.remove(e);
		// The finished activity is stopped and destroyed before the one under it restarts; Android
		// resumes the one under it first.
		if (e.resumed) {
			e.controller.pause().stop();
		}
		e.controller.destroy();
		Entry under = wasTop && !mStack.isEmpty() ? mStack.get(mStack.size() - 1) : null;
		if (under != null && !under.resumed) {
			under.controller.restart();
		}
		if (e.caller != null && mStack.contains(e.caller)) {
			ShadowActivity finished = shadowOf(e.controller.get());
			shadowOf(e.caller.controller.get()).callOnActivityResult(e.requestCode, finished.getResultCode(),
					finished.getResultIntent());
		}
		if (under != null && !under.resumed) {
			under.controller.resume();
			under.resumed = true;
		}
	}
}
