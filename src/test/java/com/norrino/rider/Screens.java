package com.norrino.rider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norrino.stubs.StandIns;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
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
		return start(main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name));
	}

	/** Starts the screen that an activity asked for, as Android would; null when it asked for none. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		return start(intent);
	}

	/** Starts the screen that an intent names, as Android would. */
	public static Activity start(Intent intent) {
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

	/** From the launcher through Login to the main screen, its new calls listed and its relay connected. */
	public static MainActivity login(String id, String pw) {
		return login(next(launch()), id, pw);
	}

	/** Logs in on the Login screen, on a phone whose number is id, and returns the main screen Login starts. */
	public static MainActivity login(Activity login, String id, String pw) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(id);
		type(login, id, pw);
		until(login::isFinishing);
		MainActivity main = (MainActivity) next(login);
		until(() -> !uids(main).isEmpty() && StandIns.relayClients().contains(id));
		return main;
	}

	/** Types id and password into the Login screen and presses its button. */
	public static void type(Activity login, String id, String pw) {
		((EditText) login.findViewById(R.id.editText1)).setText(id);
		((EditText) login.findViewById(R.id.editText2)).setText(pw);
		login.findViewById(R.id.button1).performClick();
	}

	/** The start of work is stored for today, so the main screen does not ask for it again. */
	public static void workStartedToday() {
		Calendar c = Calendar.getInstance();
		RuntimeEnvironment.getApplication().getSharedPreferences("pref_delivery_date", 0).edit().putString("KEY_TODAY",
				c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE)).commit();
	}

	/** Presses a dialog button; its listener runs from the main looper. */
	public static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the BACK key on a screen, down and up. */
	public static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** The order numbers the main screen's list shows. */
	public static List<String> uids(MainActivity main) {
		ListView list = main.findViewById(R.id.listView2);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((MainActivityInfoClass) list.getAdapter().getItem(i)).str2_uid);
		}
		return out;
	}

	/** The stand-in's card or cash sale of this approval number; null when there is none. */
	public static Map<String, String> tx(String approval) {
		synchronized (StandIns.state()) {
			for (Map<String, String> t : StandIns.state().txs) {
				if (approval.equals(t.get("approval"))) {
					return t;
				}
			}
		}
		return null;
	}

	/** A page of the stand-ins, as the WebView would get it. */
	public static String fetch(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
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
