package com.norrino.rider;

import android.app.Activity;

import com.norrino.stubs.StandIns;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: brings up the stand-ins, then the app under Robolectric from its launcher, and prints the screen. */
public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Run.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run {
		@Test
		public void start() {
			StandIns.start();
			Activity screen = Screens.launch();
			// Follows the chain of started screens until the newest one asks for none.
			for (Activity next = Screens.next(screen); next != null; next = Screens.next(screen)) {
				screen = next;
			}
			System.out.println("Screen: " + screen.getClass().getSimpleName());
			System.out.println(Screens.text(screen));
		}
	}
}
