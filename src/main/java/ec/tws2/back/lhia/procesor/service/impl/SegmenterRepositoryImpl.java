/*
 * Builds the section data that question answering searches. parseSegmenter reads the PDF at
 * lhia.rutaPdf, cuts its text at each SeccionLhia marker and saves every piece as a section of the
 * Documento with id 6, with generado 0. generateEmbeddingsForProducts later embeds the sections
 * still at 0 and saves them with generado 1. Each save clears the promptsJA cache, so the next
 * question sees the change.
 */
package ec.tws2.back.lhia.procesor.service.impl;

import ec.tws2.back.lhia.procesor.dao.DocumentoDAO;
import ec.tws2.back.lhia.procesor.dao.SeccionDocumentoDAO;
import ec.tws2.back.lhia.procesor.entity.Documento;
import ec.tws2.back.lhia.procesor.entity.SeccionDocumento;
import ec.tws2.back.lhia.procesor.service.SegmenterRepository;
import ec.tws2.back.lhia.procesor.util.UtilLhia;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class SegmenterRepositoryImpl implements SegmenterRepository {

	private Logger log = Logger.getLogger(SegmenterRepositoryImpl.class.getName());
	
	@Autowired
	DocumentoDAO documentoDAO;
	@Autowired
	SeccionDocumentoDAO seccionDocumentoDAO;
	@Value("${openai.apiKey}")
    private String apiKey;
	@Value("${openai.url}")
    private String url;
	@Value("${lhia.rutaPdf}")
    private String rutaPdf;
	
	UtilLhia util = new UtilLhia();
	@Override
	public void parseSegmenter() {
		// findById(6L).get() throws NoSuchElementException when that row is missing, before the
		// PDF is opened.
		Documento documento = documentoDAO.findById(6L).get();
		Path pdfPath = Path.of(rutaPdf);
		// Load or extraction failures are printed and rethrown unchecked; they occur before the
		// loop, so no section of this file has been saved at that point.
		try (PDDocument document = PDDocument.load(pdfPath.toFile())) {
            PDFTextStripper textStripper = new PDFTextStripper();
            String text = textStripper.getText(document);
            int cont = 0;
            List<String> chapters = segmentTextByChapter(text);
            for (String chapter : chapters) {
            	SeccionDocumento seccionDocumento = new SeccionDocumento();
            	seccionDocumento.setId_seccion_documento(0L);
            	seccionDocumento.setDocumento(documento);
            	// generado 0 makes the section appear in listadoProductosNG for the embedding
            	// step.
            	seccionDocumento.setGenerado(0L);
            	seccionDocumento.setScore(0D);
            	seccionDocumento.setTexto(chapter);
            	seccionDocumentoDAO.save(seccionDocumento);
                System.out.println(cont+") SALTO--------------------------------------------------------------");
                cont++;
                System.out.println(chapter);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new UncheckedIOException(e);
        }
	}
	
	// Splits the text before each "SeccionLhia" marker (case-insensitive)
	@Override
	public List<String> segmentTextByChapter(String text) {
        List<String> chapters = new ArrayList<>();
        Pattern pattern = Pattern.compile("(?i)(SeccionLhia)");
        Matcher matcher = pattern.matcher(text);
        // Each piece after the first begins with its own marker. Example: "abcSeccionLhia x
        // seccionlhia y" gives "abc", "SeccionLhia x " and "seccionlhia y". Text that starts with
        // a marker yields an empty first piece, and text without a marker yields a single piece
        // holding all of it.
        int start = 0;
        while (matcher.find()) {
            int end = matcher.start();
            chapters.add(text.substring(start, end));
            start = matcher.start();
        }
        chapters.add(text.substring(start));
        return chapters;
	}
	
	/**
	 * Returns the extracted PDF text without storing it anywhere; the document is closed before
	 * the method returns.
	 */
	public String extractAndStorePdfText(String pdfPath) throws IOException {
        File pdfFile = new File(pdfPath);
        String text;
        try (PDDocument document = PDDocument.load(pdfFile)) {
            PDFTextStripper pdfTextStripper = new PDFTextStripper();
            text = pdfTextStripper.getText(document);
        }

        return text;
    }

    public void extractAndStorePdfTexts(List<String> pdfPaths) throws IOException {
        for (String pdfPath : pdfPaths) {
            extractAndStorePdfText(pdfPath);
        }
    }
    
    @Override
	public void generateEmbeddingsForProducts() {
	    // Each section is saved right after its embedding arrives, so if a remote call fails
	    // midway, the finished sections keep generado 1 and a rerun picks up only the rest.
	    List<SeccionDocumento> secciones = seccionDocumentoDAO.listadoProductosNG();
	    for (SeccionDocumento seccion : secciones) {
	        // The "SECCION: " prefix is part of the embedded text, unlike the raw question that
	        // ProductRepositoryImpl embeds.
	        String prompt = "SECCION: " + seccion.getTexto();
	        log.info(prompt);
	        String response = generateEmbedding(prompt);
	        log.info("Embedding="+response);
	        seccion.setEmbedding(response);
	        seccion.setGenerado(1L);
	        seccionDocumentoDAO.save(seccion);
	    }
	}
    
    /**
     * Posts the text with the fixed embedding model to openai.url and returns util.parseEmbedding
     * applied to the joined data array; a non-2xx reply makes RestTemplate throw.
     */
    public String generateEmbedding(String prompt) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("input", prompt);
        jsonObject.put("model", "text-embedding-ada-002");

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set(HttpHeaders.AUTHORIZATION, "Bearer " + apiKey);
        HttpEntity<String> requestEntity = new HttpEntity<>(jsonObject.toString(), headers);

        RestTemplate restTemplate = new RestTemplate();
        ResponseEntity<String> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, String.class);

        JSONObject responseJson = new JSONObject(responseEntity.getBody());
        JSONArray embeddingArray = responseJson.getJSONArray("data");
        // join treats its argument as a separator, so a one-element data array yields just that
        // element's JSON text.
        String embedding = embeddingArray.join("embedding");

        return util.parseEmbedding(embedding);
    }
}
