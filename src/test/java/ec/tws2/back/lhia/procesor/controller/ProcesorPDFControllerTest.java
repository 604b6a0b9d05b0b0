/*
 * Integration tests for the PDF sectioning and embedding endpoints under /lhia-ja, run on the
 * shared context and OpenAI stub from PruebaConOpenAI. Each test builds its input, either a PDF
 * written with PDFBox into a temporary folder or rows inserted with JdbcTemplate, calls an
 * endpoint through MockMvc, then reads the stored rows back with SQL. The generaProcesor tests
 * first aim the SegmenterRepositoryImpl bean at their file by overwriting its rutaPdf field.
 */
package ec.tws2.back.lhia.procesor.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import ec.tws2.back.lhia.procesor.service.impl.PdfExtractor;
import ec.tws2.back.lhia.procesor.service.impl.SegmenterRepositoryImpl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.jdbc.Sql;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Runs before every test: clears sections before documents, then seeds document 6 with generado 0
 * and document 7 with generado 1.
 */
@Sql(statements = { "DELETE FROM t_seccion_documento", "DELETE FROM t_documento", "DELETE FROM pdfs",
		"INSERT INTO t_documento (id_documento, nombre, generado) VALUES (6, 'Portafolio', 0), (7, 'Creditos', 1)" })
class ProcesorPDFControllerTest extends PruebaConOpenAI {

	@Autowired
	JdbcTemplate jdbc;
	@Autowired
	SegmenterRepositoryImpl segmenter;
	@Autowired
	PdfExtractor pdfExtractor;
	@TempDir
	Path carpeta;

	// Writes a one-page PDF in 12-point Helvetica with each string on its own line, starting at
	// (50, 700) and moving 14 points down per line; returns the path for chaining.
	static Path crearPdf(Path ruta, String... lineas) throws IOException {
		try (PDDocument documento = new PDDocument()) {
			PDPage pagina = new PDPage();
			documento.addPage(pagina);
			try (PDPageContentStream contenido = new PDPageContentStream(documento, pagina)) {
				contenido.beginText();
				contenido.setFont(PDType1Font.HELVETICA, 12);
				contenido.setLeading(14);
				contenido.newLineAtOffset(50, 700);
				for (String linea : lineas) {
					contenido.showText(linea);
					contenido.newLine();
				}
				contenido.endText();
			}
			documento.save(ruta.toFile());
		}
		return ruta;
	}

	@Test
	void obtieneProcesorListaLosDocumentos() throws Exception {
		mvc.perform(get("/lhia-ja/obtieneProcesor")).andExpect(status().isOk())
				.andExpect(jsonPath("$[*].nombre", containsInAnyOrder("Portafolio", "Creditos")));
	}

	@Test
	void generaProcesorGuardaUnaSeccionPorMarca() throws Exception {
		Path pdf = crearPdf(carpeta.resolve("portafolio.pdf"), "Portafolio de servicios",
				"SeccionLhia Credito de consumo", "SeccionLhia Cuenta de ahorro");
		// The bean belongs to the cached context, so the field keeps this value for later tests;
		// any test that depends on it sets it first.
		ReflectionTestUtils.setField(segmenter, "rutaPdf", pdf.toString());
		mvc.perform(get("/lhia-ja/generaProcesor")).andExpect(status().isOk());
		// Sections are expected under document 6, the one seeded with generado 0, each stored with
		// generado 0 and read in insertion order.
		List<String> textos = jdbc.queryForList("SELECT texto FROM t_seccion_documento WHERE id_documento = 6 AND generado = 0"
				+ " ORDER BY id_seccion_documento", String.class);
		// Three rows: the text before the first marker, then one per SeccionLhia line, each ending
		// before the next marker.
		assertThat(textos).hasSize(3);
		assertThat(textos.get(0)).startsWith("Portafolio de servicios").doesNotContain("SeccionLhia");
		assertThat(textos.get(1)).startsWith("SeccionLhia Credito de consumo").doesNotContain("ahorro");
		assertThat(textos.get(2)).startsWith("SeccionLhia Cuenta de ahorro");
	}

	@Test
	void generaProcesorSinArchivoFallaYNoGuardaNada() throws Exception {
		ReflectionTestUtils.setField(segmenter, "rutaPdf", carpeta.resolve("no-existe.pdf").toString());
		// MockMvc rethrows the handler failure wrapped, so the check is on the cause; no section
		// row may be saved.
		assertThatThrownBy(() -> mvc.perform(get("/lhia-ja/generaProcesor"))).hasCauseInstanceOf(UncheckedIOException.class);
		assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM t_seccion_documento", Long.class)).isZero();
	}

	@Test
	void generaEmbSoloLasSeccionesNoGeneradas() throws Exception {
		// One pending section and one already marked generado 1, whose embedding is then set to
		// '[1]' so any overwrite would show.
		jdbc.update("INSERT INTO t_seccion_documento (id_documento, texto, generado, score) VALUES (6, 'SeccionLhia Credito', 0, 0), (6, 'SeccionLhia Ahorro', 1, 0)");
		jdbc.update("UPDATE t_seccion_documento SET embedding = '[1]' WHERE generado = 1");
		mvc.perform(get("/lhia-ja/generaEmb")).andExpect(status().isOk());
		Map<String, Object> nueva = jdbc.queryForMap("SELECT generado, embedding FROM t_seccion_documento WHERE texto = 'SeccionLhia Credito'");
		assertThat(nueva.get("generado")).isEqualTo(1L);
		// The stub's vector comes back stored as JSON array text with more than one element.
		assertThat((String) nueva.get("embedding")).startsWith("[").endsWith("]").contains(",");
		assertThat(jdbc.queryForObject("SELECT embedding FROM t_seccion_documento WHERE texto = 'SeccionLhia Ahorro'", String.class)).isEqualTo("[1]");
	}

	@Test
	void pdfExtractorGuardaElTextoEnPdfs() throws Exception {
		Path pdf = crearPdf(carpeta.resolve("tarifas.pdf"), "Tarifas de servicios");
		// Called directly on the bean, without HTTP; queryForMap needs exactly one row, which
		// holds because @Sql emptied pdfs, and the name is stored without its folder.
		pdfExtractor.extractAndStorePdfText(pdf.toString());
		Map<String, Object> fila = jdbc.queryForMap("SELECT filename, text FROM pdfs");
		assertThat(fila.get("filename")).isEqualTo("tarifas.pdf");
		assertThat((String) fila.get("text")).contains("Tarifas de servicios");
	}
}
