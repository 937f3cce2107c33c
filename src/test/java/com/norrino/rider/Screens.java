package com.norrino.rider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: starts screens as Android would and reads what they show. */
public final class Screens {

	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	private Screens() {
	}

	/** Starts the activity that the manifest names as MAIN / LAUNCHER. */
	public static Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
			return start(cls, main.setClassName(found.get(0).activityInfo.packageName, cls.getName()));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the screen that an activity asked for, as Android would; null when it asked for none. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return start(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts a screen from its intent, as Android would, and keeps it to close after the test. */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		started.add(c);
		return c.setup().get();
	}

	/** Pauses, stops and destroys every screen started here, newest first, so that no timer or socket outlives its test. */
	public static void closeAll() {
		Collections.reverse(started);
		for (ActivityController<?> c : started) {
			try {
				c.pause();
			} catch (RuntimeException e) {
			}
			try {
				c.stop();
			} catch (RuntimeException e) {
			}
			try {
				c.destroy();
			} catch (RuntimeException e) {
			}
		}
		started.clear();
	}

	/** Runs the main looper until the condition holds (background tasks post their results there). */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * What Login leaves behind for rider id (prefs and Intro fields, work started today), then MainActivity as Login
	 * starts it, once connected to the relay.
	 */
	public static MainActivity main(String id, String cancel, int maxOrders) {
		Context app = RuntimeEnvironment.getApplication();
		Intro.LOGIN_ID = id;
		Intro.LOGIN_NAME = "기사";
		Intro.AGENCY_ID = "A01";
		Intro.MY_PHONE = id;
		Intro.Login_STime = 0;
		Intro.Login_ETime = 0;
		Intro.KEY_GROUPS = "G01";
		Intro.KEY_GROUPS_C = "";
		Intro.KEY_GROUPS_D = "D01";
		Intro.DRIVER_ORDER_CANCEL = cancel;
		Intro.MaxOrderCnt = maxOrders;
		Intro.KEY_POINT_RATE = "0";
		Intro.Login_Check = "1";
		app.getSharedPreferences("pref_delivery_rider", 0).edit().putString("str_KEY_USER_ID", id)
				.putString("str_KEY_NAME", "기사").putString("str_KEY_AGENCY_ID", "A01").putInt("str_KEY_LOGIN_STIME", 0)
				.putInt("str_KEY_LOGIN_ETIME", 0).putString("str_MY_PHONE", id).commit();
		workStartedToday();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(id);
		MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		until(() -> main.cSocket != null);
		return main;
	}

	/** The start of work is stored for today, so the main screen does not ask for it again. */
	public static void workStartedToday() {
		Calendar c = Calendar.getInstance();
		RuntimeEnvironment.getApplication().getSharedPreferences("pref_delivery_date", 0).edit().putString("KEY_TODAY",
				c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE)).commit();
	}

	/** The texts of the visible views of a screen, one a line. */
	public static String text(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
