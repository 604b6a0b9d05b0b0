/*
 * JPA entity for one text section of a Documento, stored in t_seccion_documento together with its
 * embedding and a processing flag.
 */
package ec.tws2.back.lhia.procesor.entity;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "t_seccion_documento")
public class SeccionDocumento {
	/**
	 * The value comes from the database identity column on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id_seccion_documento;
	
	/**
	 * Embedding string as returned by UtilLhia.parseEmbedding; while it is null,
	 * ProductRepositoryImpl gives the section a score of 0.
	 */
	String embedding;
	/**
	 * Set to 0 when parseSegmenter creates the section and to 1 by generateEmbeddingsForProducts
	 * once the embedding is stored.
	 */
	Long generado;
	String texto;
	
	/**
	 * Lazy link to the owning Documento through the id_documento column; the answer prompt reads
	 * the document's name from it.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name="id_documento")
	private Documento documento;
	
	/**
	 * Similarity to the question currently being answered; findProductsByQuestion overwrites it on
	 * every call and sorts the sections by it.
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

	public Documento getDocumento() {
		return documento;
	}

	public void setDocumento(Documento documento) {
		this.documento = documento;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}
	
	
}
