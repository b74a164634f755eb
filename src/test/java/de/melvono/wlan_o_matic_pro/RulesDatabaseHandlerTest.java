/*
 * Round trip through RulesDatabaseHandler: two rules are added and read back in insertion order,
 * one is updated, lookups by cell ID and SSID are checked, and one rule is deleted.
 */
package de.melvono.wlan_o_matic_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesDatabaseHandlerTest {

	@Test
	public void storesReadsUpdatesAndDeletesRules() {
		// The app's folder on external storage is made before the handler is opened.
		new File(Environment.getExternalStorageDirectory(), "Wlanomaticpro").mkdirs();
		RulesDatabaseHandler db = new RulesDatabaseHandler(RuntimeEnvironment.getApplication(), null, null, 1);
		db.addRules(new Rules("Home", "11*22", "HomeNet", "1", "-1", "-1", "-1", "-1", "1", "1"));
		db.addRules(new Rules("Night", "-1", "-1", "2", "84600000", "21600000*1*1*1*1*1*1*1*0", "-1", "-1", "0", "12"));

		List<Rules> all = db.getAllEntries();
		assertEquals(2, all.size());
		Rules night = all.get(1);
		assertEquals("Night", night.getRuleName());
		assertEquals("21600000*1*1*1*1*1*1*1*0", night.getEndTime());
		assertEquals("12", night.getNets());

		night.setActivated("1");
		db.updateRules(night);
		assertEquals("1", db.getRules(night.getID()).getActivated());

		// Cell ID 22 is found in Home's stored 11*22; 33 is in no rule, so null comes back.
		assertEquals("Home", db.containsCellID("22").getRuleName());
		assertNull(db.containsCellID("33"));
		assertEquals("Home", db.findSSID("HomeNet").getRuleName());
		assertNull(db.findSSID("Other"));

		db.deleteResult(all.get(0));
		assertEquals(1, db.getRulesCount());
		// After the deletion, Home's cell no longer matches.
		assertNull(db.containsCellID("22"));
	}
}
