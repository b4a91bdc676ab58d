/*
 * Checks three containers by what they do: CacheMap's expiry by last use, LabeledContainer in hash
 * and sorted sets without a label, and FixedStack's bounded size. Each test builds its own
 * container, so no test depends on another's state.
 */
package info.informatica.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.TreeSet;

import org.junit.Test;

/**
 * Containers: CacheMap drops entries not used lately, FixedStack its oldest items; LabeledContainer
 * sorts by its label.
 */
public class CacheMapTest {

	@Test
	public void expiresEntriesNotUsedLately() throws Exception {
		CacheMap<String, String> map = new CacheMap<String, String>();
		map.put("old", "1");
		map.put("used", "2");
		Thread.sleep(300);
		map.get("used");
		map.put("new", "3");
		// This removes entries whose last put or get is older than 150 ms. "old" was last touched
		// 300 ms ago and goes, while "used" (just read) and "new" (just put) stay, leaving 2.
		map.expire(150);
		assertFalse(map.containsKey("old"));
		assertTrue(map.containsKey("used"));
		assertEquals(2, map.size());

		// A map kept for 30 days still knows which entries were used lately.
		map.t -= 30L * 24 * 60 * 60 * 1000;
		// The shift above is 30 × 86,400,000 = 2,592,000,000 ms. The L keeps the product in long,
		// because in int it would pass 2,147,483,647 and wrap.
		map.put("late", "4");
		map.expire(150);
		assertTrue(map.containsKey("late"));
	}

	@Test
	public void unlabeledContainersGoInSets() {
		LabeledContainer<String> lc = new LabeledContainer<String>("x");
		assertTrue(new HashSet<LabeledContainer<String>>(Arrays.asList(lc)).contains(lc));
		TreeSet<LabeledContainer<String>> set = new TreeSet<LabeledContainer<String>>();
		set.add(new LabeledContainer<String>("b", "y"));
		// The unlabeled container sorts before the labeled "b", so it comes out first.
		set.add(lc);
		assertEquals("x", set.first().getObject());
	}

	@Test
	public void fixedStackLosesItsOldestItems() {
		// With capacity 3, pushing a, b, c, d drops a. toArray lists the oldest first, and
		// search("b") gives b's index in that order, 0.
		FixedStack st = new FixedStack(3);
		for (String s : new String[] { "a", "b", "c", "d" })
			st.push(s);
		assertArrayEquals(new Object[] { "b", "c", "d" }, st.toArray());
		assertEquals("d", st.pop());
		assertEquals(0, st.search("b"));
		assertEquals(Arrays.asList("b", "c"), Arrays.asList(st.toArray(new Object[0])));
	}
}
