/*
 * Contract for the ja assistant with the same operations: answer a question with context and
 * history, fill embeddings, and recompute token counts.
 */
package ec.tws2.back.lhia.contfiables.service;

import ec.tws2.back.lhia.contfiables.data.ConversacionUsuario;

import java.util.List;

public interface JaRepository {

    String findProductsByQuestion(String question, String descripcion,String identificador, String usuario, List<ConversacionUsuario> lstConversation);

    void generateEmbeddingsForProducts();
    void generateNumTokens();
}
