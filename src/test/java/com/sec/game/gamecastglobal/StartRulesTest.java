/*
 * Tests two rules on their own: the app-version range in which DDBUpdate.needUpdate asks for an
 * update, and the region DDBManager picks from a forced country in the developer config.
 */
package com.sec.game.gamecastglobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazonaws.regions.Regions;
import com.sec.game.gamecast.connectivity.DDBManager;
import com.sec.game.gamecast.connectivity.model.DDBUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** The rules the start flow rests on: update version ranges and the DynamoDB region by country. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartRulesTest {
	@Test
	public void needUpdateCoversMinUpToButNotIncludingMax() {
		DDBUpdate row = new DDBUpdate("SM-G920F", "com.sec.game.gamecast.global");
		row.setAppVersionMin("1.2.9");
		row.setAppVersionMax("1.10.0");
		// Versions compare part by part as numbers, not as text. The range includes its minimum
		// and excludes its maximum: 1.2.10 is above 1.2.9, 1.9 is below 1.10.0, and 1.2, with
		// fewer parts than the minimum, counts as below it.
		assertTrue(row.needUpdate("1.2.9"));
		assertTrue(row.needUpdate("1.2.10"));
		assertTrue(row.needUpdate("1.9"));
		assertFalse(row.needUpdate("1.10.0"));
		assertFalse(row.needUpdate("1.2.8"));
		assertFalse(row.needUpdate("1.2"));
	}

	@Test
	public void regionComesFromTheCountryMap() throws Exception {
		// force_country is read when getApplication creates the app, so the region is already
		// chosen by the next line.
		LocalDevice.prepare("samsung", LocalDevice.RECORDABLE_MODEL, "server=0", "force_country=kr");
		RuntimeEnvironment.getApplication();
		assertEquals(Regions.AP_NORTHEAST_2, DDBManager.getRegion());
	}

	@Test
	public void countryMissingFromTheMapKeepsTokyo() throws Exception {
		LocalDevice.prepare("samsung", LocalDevice.RECORDABLE_MODEL, "server=0", "force_country=zz");
		RuntimeEnvironment.getApplication();
		// zz has no entry in the map, so the region stays at its default.
		assertEquals(Regions.AP_NORTHEAST_1, DDBManager.getRegion());
	}
}
