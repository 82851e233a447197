/*
 * JPA entity for a conversation header in t_conversacion_erco, holding the owning usuario, the
 * client-chosen identificador and the creation date; detail rows point to it through
 * id_conversacion_erco.
 */
package ec.tws2.back.lhia.contfiables.entity.erco;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.Date;

@Entity
@Table(name = "t_conversacion_erco")
public class Conversacion_erco {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id_conversacion;
	String usuario;
	/**
	 * Client-supplied key grouping the turns; conversations are looked up by it rather than by the
	 * generated id.
	 */
	String identificador;
	Date fecha;

	public Long getId_conversacion() {
		return id_conversacion;
	}
	public void setId_conversacion(Long id_conversacion) {
		this.id_conversacion = id_conversacion;
	}
	public String getUsuario() {
		return usuario;
	}
	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}
	public String getIdentificador() {
		return identificador;
	}
	public void setIdentificador(String identificador) {
		this.identificador = identificador;
	}
	public Date getFecha() {
		return fecha;
	}
	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}
}
