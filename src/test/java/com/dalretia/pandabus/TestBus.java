/*
 * Shares one BusServer across every test in the JVM, with a clock that only moves when later is
 * called. It also collects the requests the server logs, and waits by turning the main looper so
 * that replies delivered through it get handled. server() must be called before anything connects.
 * It is synchronized, so two callers can never start two servers.
 */
package com.dalretia.pandabus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalretia.pandabus.server.BusServer;

import java.io.PrintStream;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The bus server replacement, started once per test JVM on 127.0.0.1:18090 with a clock that stands
 * at 09:00 in Dalian (so the buses of every route run) until a test moves it on, and waiting that
 * keeps the main looper turning while replies come from the socket thread.
 */
public final class TestBus {

	public static final ZonedDateTime NOW = ZonedDateTime.parse("2026-12-15T09:00:00+08:00[Asia/Shanghai]");

	private static BusServer server;
	/**
	 * Volatile because tests write it while the server's clock reads it on its own threads.
	 */
	private static volatile Duration later = Duration.ZERO;
	/**
	 * Guarded by its own monitor, since the server's threads add to it while tests copy it.
	 */
	private static final List<String> requests = new ArrayList<String>();

	private TestBus() {
	}

	public static synchronized BusServer server() {
		if (server == null) {
			try {
				// the server logs each request it gets as "<< NAME(code) body"
				System.setOut(new PrintStream(System.out, true) {
					@Override
					public void println(String line) {
						if (line != null && line.startsWith("<< ")) {
							synchronized (requests) {
								// Drops the three-character "<< " prefix, leaving "NAME(code)
								// body".
								requests.add(line.substring(3));
							}
						}
						// Every line is still printed, whether or not it was recorded.
						super.println(line);
					}
				});
				server = new BusServer(new Clock() {
					@Override
					public ZoneId getZone() {
						return NOW.getZone();
					}

					@Override
					public Clock withZone(ZoneId zone) {
						throw new UnsupportedOperationException();
					}

					@Override
					public Instant instant() {
						// The time is NOW plus the sum of all later() calls. For example, later(5
						// min) twice gives NOW plus 10 minutes.
						return NOW.toInstant().plus(later);
					}
				});
				server.start();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	/** Moves the server's clock on from NOW (it stands still otherwise): the buses run on. */
	public static void later(Duration d) {
		later = later.plus(d);
	}

	/** The requests the server got so far, oldest first, each "NAME(code) body". */
	public static List<String> requests() {
		synchronized (requests) {
			// Returns a copy made under the lock, so the caller can iterate it while the server
			// keeps adding lines.
			return new ArrayList<String>(requests);
		}
	}

	/** Runs the main looper until the condition holds, at most 30 s (a loaded machine is slow). */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Runs the tasks queued on the main looper before each check, so that receivers posted
			// there can set the condition.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Fails once the deadline has passed without the condition holding. The 20 ms sleep
			// between passes gives the socket thread time to deliver.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
