/*
 * JPA entity for one searchable text section of a document, in t_seccion_documento_erco. A section
 * starts pending with no embedding, is marked generado = 1 once its embedding is stored, and only
 * then is ranked against questions of its document's role.
 */
package ec.tws2.back.lhia.contfiables.entity.erco;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

@Entity
@Table(name = "t_seccion_documento_erco")
public class SeccionDocumento_erco {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id_seccion_documento;
    /**
     * Embedding stored as text, comma-separated values in the tests, compared by cosine similarity
     * with the question embedding.
     */
    @Column(columnDefinition = "text")
    String embedding;
    /**
     * Null or 0 means awaiting an embedding, 1 means it has one; only 1 is searched.
     */
    Long generado;
    @Column(columnDefinition = "text")
    String texto;

    /**
     * Loaded lazily; the role filter reaches it through the JPQL path s.documento.rol.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "id_documento_erco")
    private Documento_erco documento;

    /**
     * Not transient, so it maps to a column; the services use it in memory to rank matches.
     */
    private double score;

	public Long getId_seccion_documento() {
		return id_seccion_documento;
	}

	public void setId_seccion_documento(Long id_seccion_documento) {
		this.id_seccion_documento = id_seccion_documento;
	}

	public String getEmbedding() {
		return embedding;
	}

	public void setEmbedding(String embedding) {
		this.embedding = embedding;
	}

	public Long getGenerado() {
		return generado;
	}

	public void setGenerado(Long generado) {
		this.generado = generado;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public Documento_erco getDocumento() {
		return documento;
	}

	public void setDocumento(Documento_erco documento) {
		this.documento = documento;
	}
    
    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }
}
