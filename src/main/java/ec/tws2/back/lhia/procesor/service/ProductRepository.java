/*
 * Contract for answering a question with its conversation history and for generating section
 * embeddings.
 */
package ec.tws2.back.lhia.procesor.service;

import ec.tws2.back.lhia.procesor.data.Conversacion;

import java.util.List;

public interface ProductRepository {
	public String findProductsByQuestion(String question, List<Conversacion> lstConversation);

	public void generateEmbeddingsForProducts();
}
