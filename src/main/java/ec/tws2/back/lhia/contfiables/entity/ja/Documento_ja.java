/*
 * JPA entity for a source document in t_documento_ja; its rol is what section searches filter on
 * through SeccionDocumento_ja.documento.
 */
package ec.tws2.back.lhia.contfiables.entity.ja;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "t_documento_ja")
public class Documento_ja {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id_documento;
	/**
	 * Compared for equality with the descripcion of a question.
	 */
	String rol;

	public Long getId_documento() {
		return id_documento;
	}
	public void setId_documento(Long id_documento) {
		this.id_documento = id_documento;
	}
	public String getRol() {
		return rol;
	}
	public void setRol(String rol) {
		this.rol = rol;
	}
}
