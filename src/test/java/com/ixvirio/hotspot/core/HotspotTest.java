/*
 * Checks that Hotspot's log calls append "tag: message" lines, a stack trace included, to the file
 * named by HotspotService's getLogFileName under external storage. Also checks that the
 * installation uuid is 36 characters long and that a second Hotspot on the same application reads
 * the same one back.
 */
package com.ixvirio.hotspot.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import com.ixvirio.hotspot.service.HotspotService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The hotspot log file and the installation id. */
@RunWith(RobolectricTestRunner.class)
public class HotspotTest {
	@Test
	public void logLinesLandInTheLogFile() throws Exception {
		// The service is constructed but not created, and the log file's name is taken from it.
		HotspotService service = Robolectric.buildService(HotspotService.class).get();
		Hotspot.hotspotLog("Tour", "first line");
		Hotspot.hotspotLog("Tour", Log.WARN, "second line");
		Hotspot.hotspotLogStackTrace("Tour", new IllegalStateException("broken"));

		File log = new File(Environment.getExternalStorageDirectory(), service.getLogFileName());
		String text = new String(Files.readAllBytes(log.toPath()));
		assertTrue(text.contains("Tour: first line\n"));
		assertTrue(text.contains("Tour: second line\n"));
		// A stack trace is logged under the exception's toString, its class name followed by its
		// message.
		assertTrue(text.contains("Tour: java.lang.IllegalStateException: broken\n"));
	}

	@Test
	public void uuidIsKeptAcrossInstances() {
		Application app = RuntimeEnvironment.getApplication();
		String uuid = new Hotspot(app).hotspotUuid();
		// 36 characters is the form of a standard UUID string: 32 hex digits and four hyphens. The
		// equal second value shows the uuid is stored, not made anew per instance.
		assertEquals(36, uuid.length());
		assertEquals(uuid, new Hotspot(app).hotspotUuid());
	}
}
