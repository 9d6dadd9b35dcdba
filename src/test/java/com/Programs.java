package com;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

/** Starts the programs as the README does, and gives tests a GL context of their own. */
public final class Programs {

	/** What a test does to a program while it runs. */
	public interface Steps {
		void run() throws Exception;
	}

	/** Runs mainClass as below and sends it the xdotool commands. */
	public static void run(String mainClass, String title, String... xdotool) throws Exception {
		run(mainClass, title, () -> xdo(xdotool));
	}

	/**
	 * Runs mainClass in a child JVM with the README's start command, waits for its window, takes
	 * the steps after two seconds, lets it run five more seconds and stops it. It must print no
	 * exception.
	 */
	public static void run(String mainClass, String title, Steps steps) throws Exception {
		File log = File.createTempFile("run", ".log");
		// The child JVM finds LWJGL's native libraries in /usr/lib/jni and the jars in target/lib.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.library.path=/usr/lib/jni", "-cp",
				"target/classes" + File.pathSeparator + "target/lib/*", mainClass).redirectErrorStream(true).redirectOutput(log).start();
		try {
			boolean shown = false;
			// Up to 40 polls half a second apart give the window 20 seconds to appear.
			for (int i = 0; i < 40 && !shown; i++) {
				Thread.sleep(500);
				// The anchored pattern matches only a window whose title is exactly this one.
				shown = !xdo("search", "--name", "^" + title + "$").isEmpty();
			}
			assertTrue(shown, "no window titled " + title + ": " + Files.readString(log.toPath()));
			Thread.sleep(2000);
			steps.run();
			Thread.sleep(5000);
			// A program that has quit by now fails the test and its log is shown.
			assertTrue(process.isAlive(), Files.readString(log.toPath()));
		} finally {
			// The child is stopped even when an assert above fails, so no window outlives the
			// test.
			process.destroy();
			process.waitFor();
		}
		String output = Files.readString(log.toPath());
		// Any printed text containing "Exception" fails the run, including a caught and printed
		// one.
		assertFalse(output.contains("Exception"), output);
	}

	public static String xdo(String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList(args));
		command.add(0, "xdotool");
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		// All output is read before waitFor, so a full pipe cannot stall xdotool.
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return out.trim();
	}

	/** Gives a test class a small window whose GL context lets models be loaded into buffers. */
	public static final class GL implements BeforeAllCallback, AfterAllCallback {
		@Override
		public void beforeAll(ExtensionContext context) throws Exception {
			// The 64 by 64 window is never drawn in; only its context is needed.
			Display.setDisplayMode(new DisplayMode(64, 64));
			Display.create();
		}

		@Override
		public void afterAll(ExtensionContext context) {
			Display.destroy();
		}
	}
}
