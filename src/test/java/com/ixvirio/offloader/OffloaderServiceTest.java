/*
 * Tests OffloaderService's registration against a local wall service. Before all tests,
 * startWallService runs stubs/wallservice/WallService.java as a separate java process on a free
 * loopback port and waits until it accepts connections; stopWallService ends it after all tests.
 * startService writes the "wall-api-url" preference before creating the service, so the service
 * starts with that address. WallAPI answers arrive through a handler that queues them as "id …" or
 * "error <code> <message>" strings for comparison.
 */
package com.ixvirio.offloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.ixvirio.hotspot.service.HotspotService;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OffloaderServiceTest {
	private static Process server;
	private static int port;

	@BeforeClass
	public static void startWallService() throws Exception {
		// A port is picked by briefly binding port 0 on loopback.
		port = freePort();
		// The java launcher runs the stub straight from its source file. Its output is discarded.
		server = new ProcessBuilder("java", "stubs/wallservice/WallService.java", String.valueOf(port))
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			// A successful connection means the stub is listening. Each failure retries after 100
			// ms and fails the run if the process died or 20 seconds passed.
			try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
				return;
			} catch (Exception e) {
				assertTrue("wall service did not start", server.isAlive() && System.currentTimeMillis() < deadline);
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopWallService() throws Exception {
		server.destroy();
		server.waitFor(5, TimeUnit.SECONDS);
	}

	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	private static void waitUntil(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 5000;
		// Unlike the other polling helpers, this one fails the test on timeout.
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
	}

	private static Application startService(int wallPort) {
		Application app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the service reads the URL when it is created.
		app.getSharedPreferences("hotspotservice", Context.MODE_PRIVATE).edit()
				.putString("wall-api-url", "http://127.0.0.1:" + wallPort + "/").commit();
		Robolectric.buildService(OffloaderService.class).create();
		return app;
	}

	@Test
	public void registrationKeepsTokenAndTheDeviceIdTheServerAssigned() throws Exception {
		Application app = startService(port);
		// The device id is stored asynchronously after registration.
		waitUntil(() -> OffloaderService.getDeviceId(app) != null);

		assertNotNull(OffloaderService.getGcmToken(app));
		// Looking up the service's own hotspot uuid must return the device id the service stored.
		String uuid = HotspotService.getInstance().getHotspot().hotspotUuid();
		BlockingQueue<String> answers = new LinkedBlockingQueue<>();
		new WallAPI().findDeviceId(uuid, handler(answers));
		assertEquals("id " + OffloaderService.getDeviceId(app), answers.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void wallServiceErrorsKeepNoDeviceId() throws Exception {
		// server down: the token is kept, no device id
		Application app = startService(freePort());
		File log = new File(Environment.getExternalStorageDirectory(), HotspotService.LOG_FILE_NAME);
		// Waits until the log file on external storage records the failed token registration.
		waitUntil(() -> log.exists() && new String(Files.readAllBytes(log.toPath())).contains("setToken: Error"));
		assertNotNull(OffloaderService.getGcmToken(app));
		assertNull(OffloaderService.getDeviceId(app));

		// an unknown installation id: 404 with the server's JSON
		startService(port);
		BlockingQueue<String> answers = new LinkedBlockingQueue<>();
		new WallAPI().findDeviceId("unknown-uuid", handler(answers));
		assertEquals("error 404 unknown uuid", answers.poll(5, TimeUnit.SECONDS));
	}

	private static WallAPIHandler handler(BlockingQueue<String> answers) {
		return new WallAPIHandler() {
			@Override
			public void onStringResponse(String response) {
				answers.add("id " + response);
			}

			@Override
			public void onError(String codeString, JSONObject objectResult) {
				// optString yields an empty string when the JSON has no "error" field.
				answers.add("error " + codeString + " " + objectResult.optString("error"));
			}
		};
	}
}
