/*
 * Pins StringMatcher.match: the pattern is tried only where its first character first appears, an
 * empty pattern matches, and null on either side gives false.
 */
package zalrarix.reader.mangameow.util;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StringMatcherTest {

	@Test
	public void matchFindsThePatternFromTheFirstOccurrenceOfItsFirstCharacterOnly() {
		assertTrue(StringMatcher.match("xxabc", "ab"));
		assertTrue(StringMatcher.match("abc", ""));
		assertFalse(StringMatcher.match("aab", "ab"));
		assertFalse(StringMatcher.match("abxc", "abc"));
		assertFalse(StringMatcher.match("ab", "abc"));
		assertFalse(StringMatcher.match(null, "a"));
		assertFalse(StringMatcher.match("a", null));
	}
}
