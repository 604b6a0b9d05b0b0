/*
 * JPA entity for a row of t_documento: a name and a numeric generado flag, which the tests seed as
 * 0 or 1.
 */
package ec.tws2.back.lhia.procesor.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "t_documento")
public class Documento {
	/**
	 * IDENTITY leaves key generation to the database column, so id_documento is null until the row
	 * is inserted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id_documento;
	
	String nombre;
	Long generado;

	public Long getId_documento() {
		return id_documento;
	}

	public void setId_documento(Long id_documento) {
		this.id_documento = id_documento;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public Long getGenerado() {
		return generado;
	}

	public void setGenerado(Long generado) {
		this.generado = generado;
	}
}
