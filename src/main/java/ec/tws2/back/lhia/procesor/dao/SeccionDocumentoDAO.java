/*
 * Spring Data JPA repository for document sections. listadoProductosNG selects the rows with
 * generado 0, which generateEmbeddingsForProducts still has to embed; it is a native query and
 * does not go through the cache.
 */
package ec.tws2.back.lhia.procesor.dao;

import ec.tws2.back.lhia.procesor.entity.SeccionDocumento;

import java.util.List;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface SeccionDocumentoDAO extends JpaRepository<SeccionDocumento, Long> {

	@Query(value = "SELECT * FROM t_seccion_documento p WHERE p.generado = 0", nativeQuery = true)
	List<SeccionDocumento> listadoProductosNG();
	
	/**
	 * findAll takes no parameters, so every call after the first returns the same cached list
	 * instance until a save evicts it.
	 */
	@Override
	@Cacheable(value = "promptsJA")
	List<SeccionDocumento> findAll();
	
	// Una seccion nueva o con su embedding recien generado deja vieja la lista de "promptsJA"
	@Override
	@CacheEvict(value = "promptsJA", allEntries = true)
	<S extends SeccionDocumento> S save(S entity);
}
