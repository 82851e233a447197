/*
 * JPA entity for one stored message of a conversation, mapped to t_conversacion_detalle_erco and
 * linked many-to-one to its Conversacion_erco header.
 */
package ec.tws2.back.lhia.contfiables.entity.erco;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.util.Date;

@Entity
@Table(name = "t_conversacion_detalle_erco")
public class ConversacionDetalle_erco {
	
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id_conversacion_detalle;
	/**
	 * Message role; the tests read system, user and assistant here.
	 */
	String rol;
	@Column(columnDefinition = "text")
	String mensaje;
	/**
	 * Similarity score kept with the turn; the ja service writes the top section match here and 0
	 * on system rows.
	 */
	double score;
	/**
	 * Token count of mensaje kept as text; the tests expect a number on user and assistant rows
	 * and an empty value on the first system row.
	 */
	String prompts;
	/**
	 * Column id_conversacion_erco holds the parent key, while the field holds the whole header
	 * entity.
	 */
	@ManyToOne
	@JoinColumn(name = "id_conversacion_erco")
	Conversacion_erco id_conversacion;
	/**
	 * Timestamp written when the row is created.
	 */
	Date fecha;
	
	public Long getId_conversacion_detalle() {
		return id_conversacion_detalle;
	}
	public void setId_conversacion_detalle(Long id_conversacion_detalle) {
		this.id_conversacion_detalle = id_conversacion_detalle;
	}
	public String getRol() {
		return rol;
	}
	public void setRol(String rol) {
		this.rol = rol;
	}
	public String getMensaje() {
		return mensaje;
	}
	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}
	public double getScore() {
		return score;
	}
	public void setScore(double score) {
		this.score = score;
	}
	public String getPrompts() {
		return prompts;
	}
	public void setPrompts(String prompts) {
		this.prompts = prompts;
	}
	public Conversacion_erco getId_conversacion() {
		return id_conversacion;
	}
	public void setId_conversacion(Conversacion_erco id_conversacion) {
		this.id_conversacion = id_conversacion;
	}
	public Date getFecha() {
		return fecha;
	}
	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}
	
	

}
