/*
 * Checks the provider list, its search, and the screens it opens. setUp points the list's bind to
 * the EULA-state service at OffloaderService with a plain Binder; the connection then lets the
 * activity list providers on a worker thread. Because the adapter is replaced asynchronously,
 * await polls the main looper until the expected contents appear. The first test follows search,
 * tap, the add screen, its terms page and a saved credential. The second covers the placeholder
 * shown when a search matches nothing.
 */
package com.ixvirio.offloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvirio.hotspot.service.HotspotService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderListActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ProviderListActivity list;

	@Before
	public void setUp() {
		// Robolectric hands the Binder to a bind whose intent equals this one, so both the action
		// and the package have to match what the activity binds with.
		Intent bind = new Intent(HotspotService.ACTION_EULA_SCREEN_STATE).setPackage(app.getPackageName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
			bind, new ComponentName(app, OffloaderService.class), new Binder());
		// After setup the adapter may still be empty, because listing finishes later on the worker
		// thread.
		list = Robolectric.buildActivity(ProviderListActivity.class).setup().get();
		// the service connection lists every provider
		await("Downtown Free Wi-Fi", 3);
	}

	/** Idles the main looper until the worker thread has listed count entries led by first. */
	private ListAdapter await(String first, int count) {
		// Five seconds, in nanoseconds.
		long deadline = System.nanoTime() + 5000000000L;
		while (true) {
			// Runs the main-thread work posted so far, including any adapter update posted by the
			// worker.
			shadowOf(Looper.getMainLooper()).idle();
			ListAdapter a = list.getListAdapter();
			// Both the count and the first label have to match. Otherwise the list from before a
			// search, which can have a similar size, could pass too early.
			if (a != null && a.getCount() == count && first.equals(a.getItem(0).toString())) {
				return a;
			}
			// Fails the test once five seconds pass without the expected list.
			assertTrue("list not updated", System.nanoTime() < deadline);
			try {
				// Sleeping in real time gives the worker thread a chance to finish before the next
				// idle.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a test failure.
				throw new AssertionError(e);
			}
		}
	}

	private void search(String query) {
		((EditText)list.findViewById(R.id.provider_list_search_box)).setText(query);
		// The search runs when the button is clicked, not when the text changes.
		list.findViewById(R.id.provider_list_search_button).performClick();
	}

	private void tap(int position) {
		ListView lv = list.getListView();
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	@Test
	public void addCredentialAndReadTermsFromSearch() {
		search("CAMPUS");
		// The upper-case query still finds "Campus Net", so matching ignores case.
		await("Campus Net", 1);
		tap(0);

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ProviderAddActivity.class.getName(), started.getComponent().getClassName());
		// The add screen receives the provider by its id; Campus Net is 2.
		assertEquals(2, started.getIntExtra("provId", 0));
		// Building the add screen from the started intent lets it look the provider up by provId.
		ProviderAddActivity add = Robolectric.buildActivity(ProviderAddActivity.class, started).setup().get();
		assertEquals("Campus Net", ((TextView)add.findViewById(R.id.provider_add_name)).getText().toString());
		assertEquals("Use the account you were given when you enrolled.",
			((TextView)add.findViewById(R.id.provider_add_help)).getText().toString());
		assertEquals("Student or staff ID",
			((TextView)add.findViewById(R.id.provider_add_username_label)).getText().toString());

		// the terms link shows the provider's terms page
		TextView tnc = (TextView)add.findViewById(R.id.provider_add_tnc);
		assertEquals("Campus Net acceptable use policy", tnc.getText().toString());
		tnc.performClick();
		Intent terms = shadowOf(app).getNextStartedActivity();
		assertEquals(ProviderTncActivity.class.getName(), terms.getComponent().getClassName());
		ProviderTncActivity tncScreen = Robolectric.buildActivity(ProviderTncActivity.class, terms).setup().get();
		ViewGroup main = (ViewGroup)tncScreen.findViewById(R.id.mainlayout);
		// The terms screen shows the WebView held in ProviderAddActivity's static webView field as
		// the first child of mainlayout, loaded with the provider's terms URL.
		assertEquals(ProviderAddActivity.webView, main.getChildAt(0));
		assertEquals("https://example.com/campus-net/terms",
			shadowOf(ProviderAddActivity.webView).getLastLoadedUrl());

		((EditText)add.findViewById(R.id.provider_add_username)).setText("s1234");
		((EditText)add.findViewById(R.id.provider_add_password)).setText("secret");
		add.findViewById(R.id.provider_add_save).performClick();
		// Saving closes the add screen.
		assertTrue(add.isFinishing());
		// Only checks that some stored credential value equals the password typed.
		assertTrue(app.getSharedPreferences("provider_credentials", 0).getAll().values().contains("secret"));

		// the next listing marks just that provider
		search("");
		// An empty query lists all three providers again.
		ListAdapter all = await("Downtown Free Wi-Fi", 3);
		for (int i = 0; i < 3; i++) {
			ProviderListActivity.ProviderEntry e = (ProviderListActivity.ProviderEntry)all.getItem(i);
			// Exactly the entry with provId 2 is marked as having a credential; the entry name
			// labels any failure.
			assertEquals(e.name, e.provId == 2, e.hasCredential);
		}
	}

	@Test
	public void searchWithoutMatchShowsNoResultsEntryThatOpensNothing() {
		search("nowhere");
		ListAdapter a = await("No results found", 1);
		// The placeholder entry carries provId -1.
		assertEquals(-1, ((ProviderListActivity.ProviderEntry)a.getItem(0)).provId);
		tap(0);
		// Tapping the placeholder starts no screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
