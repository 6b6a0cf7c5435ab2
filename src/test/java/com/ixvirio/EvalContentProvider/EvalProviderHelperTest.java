/*
 * Robolectric tests of EvalProviderHelper: each adder stores one event row, and the getters read
 * back the newest row of a kind, the newest system change among given intents, and pages of rows
 * by id. They show that "latest" means highest id rather than largest time, that an empty store
 * gives null rather than an empty list, and how the last flag of a stats row decides its bearer.
 * nothingStoredGivesNull relies on each test starting with no rows.
 */
package com.ixvirio.EvalContentProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EvalProviderHelperTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void eventsOfEachKindAreReadBack() {
		// The last flag of a decision event is what comes back as isCvn.
		EvalProviderHelper.addDecisionEvent(ctx, 100L, "wifi", "better signal", "home", 0.7, true);
		EvalProviderHelper.addSystemEvent(ctx, 200L, "android.net.wifi.STATE_CHANGE", "wifi on", "home", 0.5, false);
		EvalProviderHelper.addWifiStatsEvent(ctx, 300L, "home", -55.0, 12.5, 0.6, false, true);
		EvalProviderHelper.addMobileStatsEvent(ctx, 400L, "home", "Carrier", "LTE", -90.0, 3.5, 0.4, true);

		EvalEventData decision = EvalProviderHelper.getLatestDecision(ctx);
		assertEquals(EvalMsgType.EVAL_TYPE_DECISION, decision.evalEventType);
		assertEquals("better signal", decision.evalEventReason);
		assertEquals(100L, decision.evalEventTime);
		assertTrue(decision.isCvn);

		EvalEventData wifi = EvalProviderHelper.getLatestWifiStatus(ctx);
		// A wifi stats row whose last flag is true reads back with bearer "WiFi", and a mobile row
		// with "Cellular"; in pagesById a false flag reads "inactive".
		assertEquals("WiFi", wifi.bearer);
		assertEquals(12.5, wifi.throughput, 0.0);

		EvalEventData mobile = EvalProviderHelper.getLatestMobileStatus(ctx);
		assertEquals("Cellular", mobile.bearer);
		assertEquals("LTE", mobile.mobileProtocol);
		assertEquals("Carrier", mobile.operatorName);

		// the newest event that is not a stats event is the system change
		EvalEventData osOrDecision = EvalProviderHelper.getLatestDecisionOrOSEvent(ctx);
		assertEquals(EvalMsgType.EVAL_TYPE_SYSTEM_CHANGE, osOrDecision.evalEventType);
		assertEquals("wifi on", osOrDecision.evalSystemDesc);
	}

	@Test
	public void latestOfAKindIsTheNewestRow() {
		// The event with the larger time is added first and so has the lower id.
		EvalProviderHelper.addDecisionEvent(ctx, 500L, "mobile", "first", "a", 0.1, false);
		EvalProviderHelper.addDecisionEvent(ctx, 100L, "wifi", "second", "b", 0.2, false);
		// the highest id wins, not the largest time
		assertEquals("second", EvalProviderHelper.getLatestDecision(ctx).evalEventReason);
	}

	@Test
	public void osDecisionMatchesTheGivenIntentsOnly() {
		EvalProviderHelper.addSystemEvent(ctx, 1L, "intent.a", "A", "s", 0.0, false);
		// An apostrophe inside an intent name must still match when the name is given in the list.
		EvalProviderHelper.addSystemEvent(ctx, 2L, "it's b", "B", "s", 0.0, false);
		EvalProviderHelper.addSystemEvent(ctx, 3L, "intent.c", "C", "s", 0.0, false);

		// With both A and B allowed, B wins as the later row; a null list matches any intent,
		// giving the newest, C; a list that matches nothing gives null.
		assertEquals("B", EvalProviderHelper.getOsDecision(ctx, Arrays.asList("intent.a", "it's b")).evalSystemDesc);
		assertEquals("A", EvalProviderHelper.getOsDecision(ctx, Arrays.asList("intent.a")).evalSystemDesc);
		assertEquals("C", EvalProviderHelper.getOsDecision(ctx, null).evalSystemDesc);
		assertNull(EvalProviderHelper.getOsDecision(ctx, Arrays.asList("intent.z")));
	}

	@Test
	public void pagesById() {
		for (int i = 1; i <= 5; i++) {
			// Rows s1 to s5 with ids in that order; the even ones get the true flag, so s5 reads
			// "inactive" and s4 does not.
			EvalProviderHelper.addWifiStatsEvent(ctx, i, "s" + i, 0.0, 0.0, 0.0, false, i % 2 == 0);
		}
		// Newest first and capped at the count; a count of 0 returns all five rows.
		List<EvalEventData> latest = EvalProviderHelper.getLatestEvents(ctx, 2);
		assertEquals(2, latest.size());
		assertEquals("s5", latest.get(0).evalSsid);
		assertEquals("inactive", latest.get(0).bearer);
		assertEquals(5, EvalProviderHelper.getLatestEvents(ctx, 0).size());

		int newest = latest.get(0).evalEventId;
		// Up to two rows with ids below the newest, newest first: s4, then s3.
		List<EvalEventData> older = EvalProviderHelper.getOlderEventsFromId(ctx, 2, newest);
		assertEquals(Arrays.asList("s4", "s3"), Arrays.asList(older.get(0).evalSsid, older.get(1).evalSsid));
		assertFalse(older.get(0).bearer.equals("inactive"));

		// Only ids strictly above the given one count: from newest minus 2 that is two rows, and
		// from the newest itself none, which gives null.
		List<EvalEventData> newer = EvalProviderHelper.getLatestEventsFromId(ctx, newest - 2);
		assertEquals(2, newer.size());
		assertNull(EvalProviderHelper.getLatestEventsFromId(ctx, newest));
	}

	@Test
	public void nothingStoredGivesNull() {
		assertNull(EvalProviderHelper.getLatestDecision(ctx));
		assertNull(EvalProviderHelper.getLatestDecisionOrOSEvent(ctx));
		assertNull(EvalProviderHelper.getLatestEvents(ctx, 10));
	}
}
