/*
 * Spring Data JPA repository for Documento with Long ids; listadoProductosNG runs a native query
 * that returns the t_documento rows whose generado column is 0.
 */
package ec.tws2.back.lhia.procesor.dao;

import ec.tws2.back.lhia.procesor.entity.Documento;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface DocumentoDAO extends JpaRepository<Documento, Long> {

	@Query(value = "SELECT * FROM t_documento p WHERE p.generado = 0", nativeQuery = true)
	List<Documento> listadoProductosNG();
}
