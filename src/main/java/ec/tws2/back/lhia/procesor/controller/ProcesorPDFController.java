/*
 * Exposes three GET endpoints under lhia-ja that run the batch steps of SegmenterRepositoryImpl
 * and list the stored documents. generaProcesor splits the configured PDF into sections saved with
 * generado 0, and generaEmb then creates embeddings for those pending sections, so the two are
 * meant to run in that order. obtieneProcesor returns every Documento row.
 */
package ec.tws2.back.lhia.procesor.controller;

import ec.tws2.back.lhia.procesor.dao.DocumentoDAO;
import ec.tws2.back.lhia.procesor.entity.Documento;
import ec.tws2.back.lhia.procesor.service.impl.SegmenterRepositoryImpl;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("lhia-ja")
public class ProcesorPDFController {
	@Autowired
	private SegmenterRepositoryImpl segmenter;
	@Autowired
	DocumentoDAO documentoDAO;
	
	@GetMapping("/generaProcesor")
    public void generaTexto() {
		segmenter.parseSegmenter();
	}
	
	@GetMapping("/obtieneProcesor")
	public List<Documento> obtieneDocumentos() {
		return documentoDAO.findAll();
	}
	
	@GetMapping("/generaEmb")
    public void generaEmb() {
		segmenter.generateEmbeddingsForProducts();
	}
}
