/*
 * Orders IntentResults by ascending score, so a sort puts the highest-scoring result last;
 * arguments of any other type fail the cast.
 */
package com.synenix.utils.order;

import java.util.Comparator;

public class ScoreComparator implements Comparator {

	public int compareScore(IntentResult first, IntentResult second) {
		if (first.getScore() > second.getScore()) {
			return 1;
		} else if (first.getScore() == second.getScore()) {
			return 0;
		} else {
			return -1;
		}
	}

	@Override
	public int compare(Object first, Object second) {
		return compareScore((IntentResult) first, (IntentResult) second);
	}
}
