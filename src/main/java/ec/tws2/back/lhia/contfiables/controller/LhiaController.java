/*
 * Exposes six POST endpoints, three per tenant (erco and ja), that each hand their work straight
 * to ErcoRepository or JaRepository and return the service's result unchanged. The embeddings
 * endpoint of a tenant must run before its question endpoint can match anything.
 */
package ec.tws2.back.lhia.contfiables.controller;

import ec.tws2.back.lhia.contfiables.data.ConversacionUsuario;
import ec.tws2.back.lhia.contfiables.service.ErcoRepository;
import ec.tws2.back.lhia.contfiables.service.JaRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class LhiaController {

    @Autowired
    private ErcoRepository ercoRepository;
    @Autowired
    private JaRepository jaRepository;

    /**
     * question is the new user text; descripcion picks the document role whose sections are
     * searched; identificador keys the stored conversation; the body carries earlier turns as
     * role/content pairs, which the ja service extends in place.
     */
    @PostMapping("/erco/pregunta")
    public String preguntaErco(@RequestParam String question, @RequestParam String descripcion, @RequestParam String identificador, @RequestParam String usuario, @RequestBody List<ConversacionUsuario> lstConversation) {
        return ercoRepository.findProductsByQuestion(question, descripcion, identificador, usuario, lstConversation);
    }

    /**
     * Embeds only sections still pending; questions search only sections with generado = 1, so new
     * sections stay invisible until this runs.
     */
    @PostMapping("/erco/embeddings")
    public void embeddingsErco() {
        ercoRepository.generateEmbeddingsForProducts();
    }

    /**
     * Recounts the stored token counts of earlier conversation turns.
     */
    @PostMapping("/erco/tokens")
    public void tokensErco() {
        ercoRepository.generateNumTokens();
    }

    /**
     * Same contract as the erco question endpoint, against the ja tables.
     */
    @PostMapping("/ja/pregunta")
    public String preguntaJa(@RequestParam String question, @RequestParam String descripcion, @RequestParam String identificador, @RequestParam String usuario, @RequestBody List<ConversacionUsuario> lstConversation) {
        return jaRepository.findProductsByQuestion(question, descripcion, identificador, usuario, lstConversation);
    }

    @PostMapping("/ja/embeddings")
    public void embeddingsJa() {
        jaRepository.generateEmbeddingsForProducts();
    }

    @PostMapping("/ja/tokens")
    public void tokensJa() {
        jaRepository.generateNumTokens();
    }
}
