/*
 * Checks that limited streams and readers count each unit read once and throw InputLimitException
 * only when a count passes its limit, and that a factory adds all its streams and readers to one
 * shared total.
 */
package info.informatica.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;

import org.junit.Test;

/**
 * Streams and readers count what they read, once, against their own limit and the factory's.
 */
public class LimitedInputFactoryTest {

	@Test
	public void streamCountsEachByteOnceAndStopsPastItsLimit() throws Exception {
		LimitedInputStream in = new LimitedInputStream(new ByteArrayInputStream(new byte[60]), 100);
		// The second read hits end of stream and adds nothing, so 60 is counted, not 120.
		assertEquals(60, in.read(new byte[100]));
		assertEquals(-1, in.read(new byte[100]));
		assertEquals(60, in.getBytesTransferred());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Exactly the limit passes; one byte more throws.
		assertEquals(100, new LimitedInputStream(new ByteArrayInputStream(new byte[100]), 100).write(out));
		assertEquals(100, out.size());
		try {
			new LimitedInputStream(new ByteArrayInputStream(new byte[101]), 100).write(new ByteArrayOutputStream());
			fail("101 bytes passed a limit of 100");
		} catch (InputLimitException e) {
		}
	}

	@Test
	public void factoryLimitsWhatAllItsStreamsAndReadersRead() throws Exception {
		LimitedInputFactory f = new LimitedInputFactory(100);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(60, f.getLimitedInputStream(new ByteArrayInputStream(new byte[60])).write(out));
		LimitedReader re = f.getLimitedReader(new StringReader("hello world"));
		assertEquals("hello world", re.readAll(0));
		// 60 bytes plus 11 characters give the factory 71.
		assertEquals(71, f.getBytesTransferred());
		try {
			// This reader alone reads only 30, but 71 + 30 = 101 passes the shared limit of 100.
			f.getLimitedReader(new StringReader(new String(new char[30]))).readAll(0);
			fail("101 characters passed a global limit of 100");
		} catch (InputLimitException e) {
		}
	}
}
