/*
 * Checks ComparatorResult.isValid for all 36 pairs of its six values against a table, and expects
 * true for each value when the second argument is null.
 */
package com.gallebex.lib.eums;

import static com.gallebex.lib.eums.ComparatorResult.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ComparatorResultTest {

	@Test
	public void isValidFollowsItsTable() {
		ComparatorResult[] results = { GREATER, LESSER, EQUAL, ALL, GREATER_EQUAL, LESSER_EQUAL };
		// rows: vaildFor; columns: result in the order above
		boolean[][] expected = {
				{ true, false, false, false, false, false },
				{ false, true, false, false, false, false },
				{ false, false, true, false, false, false },
				{ true, true, true, true, true, true },
				{ true, false, true, false, false, false },
				{ false, true, true, false, false, false } };
		for (int i = 0; i < results.length; i++) {
			for (int j = 0; j < results.length; j++) {
				// results[i] is the first argument. For example, isValid(GREATER_EQUAL, EQUAL) is
				// true and isValid(GREATER_EQUAL, LESSER) is false, while the ALL row is true
				// throughout.
				assertEquals(results[i] + " / " + results[j], expected[i][j],
						ComparatorResult.isValid(results[i], results[j]));
			}
			assertEquals(true, ComparatorResult.isValid(results[i], null));
		}
	}
}
