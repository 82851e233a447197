/*
 * Checks that cosineSimilarity returns 0 when one vector has zero length, where the norm product
 * is zero.
 */
package ec.tws2.back.lhia.contfiables;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ec.tws2.back.lhia.contfiables.util.UtilLhia;

import org.junit.jupiter.api.Test;

class UtilLhiaTest {

	@Test
	void cosineSimilarityOfAZeroVectorIsZero() {
		assertEquals(0, new UtilLhia().cosineSimilarity("0.0,0.0", "0.6,0.8"));
	}
}
