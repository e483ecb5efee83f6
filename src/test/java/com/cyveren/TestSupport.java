package com.cyveren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyveren.fitness.R;
import com.cyveren.recipe.bean.RecipeList;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

public final class TestSupport {

	/** Starts the stub server at the address the app is set to. */
	public static StubServer startServer() throws IOException {
		return StubServer.start(host());
	}

	private static String host() {
		return RuntimeEnvironment.getApplication().getString(R.string.web_api_host);
	}

	/** A recipe with its steps, as the stub server's data holds it. */
	public static RecipeList.Recipe recipe(int cookId) throws IOException {
		String data = Files.readString(Paths.get("stubs/server/data.json")).replace("{host}", URI.create(host()).getAuthority());
		for (JsonElement recipe : JsonParser.parseString(data).getAsJsonObject().getAsJsonArray("recipes")) {
			if (recipe.getAsJsonObject().get("cook_id").getAsInt() == cookId) {
				return new Gson().fromJson(recipe, RecipeList.Recipe.class);
			}
		}
		throw new IllegalArgumentException("no recipe " + cookId);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/**
	 * Runs the main looper, its clock going with real time, while requests finish on their
	 * threads, until done holds.
	 */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean()) {
				return;
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
