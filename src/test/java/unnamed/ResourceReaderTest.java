/*
 * Checks both ResourceReader modes on numbers.txt: mode 1 parses signed text numbers and skips
 * lines, and mode 0 reads raw 4-byte ints and has no lines. It also checks that a missing resource
 * leaves data null and size 0. The tests pass null where the game would go.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResourceReaderTest {

	@Test
	public void textModeReadsNumbersAndSkipsLines() {
		ResourceReader in = new ResourceReader(null, "numbers.txt", 1);
		assertTrue(in.skipSeparators());
		assertEquals(-12, in.readInt());
		assertTrue(in.skipLine());
		assertEquals(34, in.readInt());
		assertTrue(in.skipLine());
		// A number that runs up to the end of the data reads as 0.
		assertEquals(0, in.readInt());
		assertFalse(in.skipLine());
	}

	@Test
	public void binaryModeReadsLittleEndianIntsAndSkipsNoLines() {
		ResourceReader in = new ResourceReader(null, "numbers.txt", 0);
		assertFalse(in.skipLine());
		// The first four bytes are packed lowest first, so byte 0 sits in the low 8 bits, and pos
		// then advances to 4.
		assertEquals(' ' | ' ' << 8 | '-' << 16 | '1' << 24, in.readInt());
		assertEquals(4, in.pos);
	}

	@Test
	public void missingResourceLeavesDataNull() {
		ResourceReader in = new ResourceReader(null, "missing.txt", 1);
		assertNull(in.data);
		assertEquals(0, in.size);
	}
}
