/*
 * Unit tests for UtilLhia's cosine similarity and last-assistant-reply lookup, with hand-computed
 * expectations.
 */
package ec.tws2.back.lhia.procesor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ec.tws2.back.lhia.procesor.data.Conversacion;

import java.util.List;

import org.junit.jupiter.api.Test;

class UtilLhiaTest {

	UtilLhia util = new UtilLhia();

	@Test
	void cosineSimilarityDeVectoresIgualesYDistintos() {
		assertEquals(1.0, util.cosineSimilarity("[0.6,0.8,0]", "[0.6,0.8,0]"), 1e-9);
		assertEquals(0.0, util.cosineSimilarity("[1,0,0]", "[0,1,0]"), 1e-9);
		// Dot product 1.2 over norms 2 and 1 gives 0.6.
		assertEquals(0.6, util.cosineSimilarity("[2,0,0]", "[0.6,0.8,0]"), 1e-9);
	}

	@Test
	void obtenerUltimaRespuestaSinNingunaYConVarias() {
		assertEquals("", util.obtenerUltimaRespuesta(List.of(new Conversacion("system", "s"), new Conversacion("user", "hola"))));
		// The list is scanned from the end, so the later assistant reply wins and the trailing
		// user turn is skipped.
		assertEquals("segunda", util.obtenerUltimaRespuesta(List.of(new Conversacion("assistant", "primera"),
				new Conversacion("assistant", "segunda"), new Conversacion("user", "gracias"))));
	}
}
