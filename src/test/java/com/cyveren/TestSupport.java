package com.cyveren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyveren.fitness.R;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

public final class TestSupport {

	/** Starts the stub server at the address the app is set to. */
	public static void startServer() throws IOException {
		StubServer.start(RuntimeEnvironment.getApplication().getString(R.string.web_api_host));
	}

	/** Runs the main looper while requests finish on their threads, until done holds. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
