/*
 * Checks that safeArrayAssign grows an array when the index is at its end, and that
 * stringArrayTrim drops trailing nulls.
 */
package info.informatica.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * An array grown by safeArrayAssign, an empty one too, is trimmed of its unused end by stringArrayTrim.
 */
public class TypeUtilTest {

	@Test
	public void growsAndTrimsStringArrays() {
		// Index 2 lies past a length-2 array, which comes back as length 4 with c at index 2 and a
		// null tail. An empty array given index 0 grows to length 1.
		String[] sa = TypeUtil.safeArrayAssign(new String[] { "a", "b" }, 2, "c");
		assertArrayEquals(new String[] { "a", "b", "c", null }, sa);
		assertArrayEquals(new String[] { "a", "b", "c" }, TypeUtil.stringArrayTrim(sa));
		assertArrayEquals(new String[] { "a" }, TypeUtil.stringArrayTrim(new String[] { "a" }));
		assertArrayEquals(new String[0], TypeUtil.stringArrayTrim(new String[] { null, null }));
		assertArrayEquals(new String[] { "a" }, TypeUtil.safeArrayAssign(new String[0], 0, "a"));
	}
}
