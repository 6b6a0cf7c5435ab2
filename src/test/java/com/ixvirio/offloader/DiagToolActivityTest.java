/*
 * Robolectric tests for DiagToolActivity's send-logs button and the service it starts on creation.
 * setUp grants every permission the manifest requests and builds the activity. sendLogs creates
 * OffloaderService, clicks the button, waits for a chooser wrapping an ACTION_SEND intent whose
 * stream is logs.zip in external storage, and opens that zip for the caller to close. await idles
 * the main looper between polls because the zipping finishes asynchronously.
 */
package com.ixvirio.offloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.ixvirio.hotspot.service.HotspotService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class DiagToolActivityTest {
	private Application app;
	private DiagToolActivity activity;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		activity = Robolectric.buildActivity(DiagToolActivity.class).setup().get();
	}

	@Test
	public void sendLogsZipsLogAndEvalFileAndOffersThemToMail() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		// The eval file must sit at the root of external storage to be added to the zip.
		Files.write(new File(root, "ds_eval_mode.txt").toPath(), "eval on".getBytes(StandardCharsets.UTF_8));

		try (ZipFile entries = sendLogs()) {
			// The order matters: the log entry comes first and the eval file second.
			assertEquals(List.of(HotspotService.LOG_FILE_NAME, "ds_eval_mode.txt"),
					entries.stream().map(ZipEntry::getName).collect(Collectors.toList()));
			String log = new String(entries.getInputStream(entries.getEntry(HotspotService.LOG_FILE_NAME)).readAllBytes());
			// The activity's own creation is written to the zipped log.
			assertTrue(log.contains("DiagToolActivity: On Create"));
		}
	}

	@Test
	public void sendLogsWithoutEvalFileZipsTheLogAlone() throws Exception {
		try (ZipFile entries = sendLogs()) {
			assertEquals(List.of(HotspotService.LOG_FILE_NAME),
					entries.stream().map(ZipEntry::getName).collect(Collectors.toList()));
		}
	}

	@Test
	public void sendLogsWithoutServiceOrStorageSaysSoAndOffersNothing() throws Exception {
		// Creating and then destroying HotspotService means no hotspot service is available when
		// the button is clicked.
		Robolectric.buildService(HotspotService.class).create().destroy();
		activity.findViewById(R.id.diag_send_logs).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Hotspot service not available!", ShadowToast.getTextOfLatestToast());

		Robolectric.buildService(OffloaderService.class).create();
		File root = Environment.getExternalStorageDirectory(); // storage unmounted
		// The directory must be emptied first, because File.delete does not remove a non-empty
		// directory.
		for (File f : root.listFiles()) {
			assertTrue(f.delete());
		}
		assertTrue(root.delete());
		// Cleared so the wait below sees only log lines written after this click.
		ShadowLog.clear();
		activity.findViewById(R.id.diag_send_logs).performClick();
		await(() -> ShadowLog.getLogsForTag("UploadAsyncTask").size() > 0);
		// No chooser is started when storage is missing.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * Polls every 20 ms for up to five seconds. It does not fail on timeout; the assertion that
	 * follows does.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private ZipFile sendLogs() throws Exception {
		Robolectric.buildService(OffloaderService.class).create();
		activity.findViewById(R.id.diag_send_logs).performClick();

		// peek leaves the intent queued, so the next line can still take it.
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		File zip = new File(Environment.getExternalStorageDirectory(), "logs.zip");
		// The attachment is the file URI of logs.zip.
		assertEquals(Uri.fromFile(zip), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		return new ZipFile(zip);
	}

	@Test
	public void screenStartsHotspotServiceAndOpensExperienceScreen() {
		// Setup started HotspotService with the terms-screen state. The default of true shows the
		// "displayed" extra really was set to false.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(HotspotService.ACTION_EULA_SCREEN_STATE, service.getAction());
		assertEquals(false, service.getBooleanExtra("displayed", true));

		activity.findViewById(R.id.diag_experience_view).performClick();
		assertEquals(DiagToolActivity.ExperienceViewActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
