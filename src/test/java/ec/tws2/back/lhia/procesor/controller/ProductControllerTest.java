package ec.tws2.back.lhia.procesor.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import ec.tws2.back.lhia.procesor.service.ProductRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.jdbc.Sql;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@Sql(statements = { "DELETE FROM t_seccion_documento", "DELETE FROM t_documento",
		"INSERT INTO t_documento (id_documento, nombre, generado) VALUES (6, 'Portafolio', 0), (9, 'Reglamento', 0)",
		"INSERT INTO t_seccion_documento (id_documento, texto, generado, score) VALUES (6, 'SeccionLhia Credito de consumo con tasa fija', 0, 0),"
				+ " (9, 'SeccionLhia Garantias de los prestamos hipotecarios', 0, 0)" })
class ProductControllerTest extends PruebaConOpenAI {

	@Autowired
	JdbcTemplate jdbc;
	@Autowired
	ProductRepository productRepository;

	// Runs after the @Sql seeding, so both sections have embeddings when each test begins.
	@BeforeEach
	void embeberSecciones() throws Exception {
		mvc.perform(get("/lhia-ja/generaEmb")).andExpect(status().isOk());
	}

	// The question is pasted into the JSON unescaped, so test questions contain no quotes; the
	// history holds one user and one assistant turn.
	MockHttpServletRequestBuilder pregunta(String pregunta) {
		return post("/ja/questionV2").contentType(MediaType.APPLICATION_JSON).content("{\"question\": \"" + pregunta
				+ "\", \"lstConversation\": [{\"role\": \"user\", \"content\": \"hola\"}, {\"role\": \"assistant\", \"content\": \"Hola, en que le ayudo\"}]}");
	}

	@Test
	void questionV2SinCredencialesEs401() throws Exception {
		mvc.perform(pregunta("credito")).andExpect(status().isUnauthorized());
	}

	@Test
	void questionV2SinRolUserEs403() throws Exception {
		// Authenticated but holding only role otro, so the request is refused rather than left
		// unauthenticated.
		mvc.perform(pregunta("credito").with(user("otro").roles("otro"))).andExpect(status().isForbidden());
	}

	@Test
	void questionV2RespondeConLaSeccionMasCercana() throws Exception {
		// The question repeats the section text after SECCION:, so in the stub's word vectors it
		// shares 7 of its 8 words with that section: barring hash collisions, cosine 7/√56 ≈ 0.94.
		mvc.perform(pregunta("SECCION: SeccionLhia Credito de consumo con tasa fija").with(httpBasic("lhia", "lhia")))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.respuesta", containsString("0)Hola, en que le ayudo")))
				.andExpect(jsonPath("$.respuesta", containsString("1):CONTEXTO:Portafolio SECCION:SeccionLhia Credito de consumo con tasa fija")));
		// Las secciones ya estan en la cache "promptsJA": el documento de la otra seccion se lee fuera de la primera sesion
		mvc.perform(pregunta("SECCION: SeccionLhia Garantias de los prestamos hipotecarios").with(httpBasic("lhia", "lhia")))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.respuesta", containsString("1):CONTEXTO:Reglamento SECCION:SeccionLhia Garantias de los prestamos hipotecarios")));
	}

	@Test
	void questionV2VeLasSeccionesEmbebidasDespuesDeUnaPregunta() throws Exception {
		// Inserted without an embedding; the first question runs before generaEmb, so whatever it
		// loaded must not hide the section once embedded.
		jdbc.update("INSERT INTO t_seccion_documento (id_documento, texto, generado, score) VALUES (9, 'SeccionLhia Horario de atencion de las agencias', 0, 0)");
		mvc.perform(pregunta("SECCION: SeccionLhia Horario de atencion de las agencias").with(httpBasic("lhia", "lhia")));
		mvc.perform(get("/lhia-ja/generaEmb")).andExpect(status().isOk());
		mvc.perform(pregunta("SECCION: SeccionLhia Horario de atencion de las agencias").with(httpBasic("lhia", "lhia")))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.respuesta", containsString("1):CONTEXTO:Reglamento SECCION:SeccionLhia Horario de atencion de las agencias")));
	}

	@Test
	void questionV2DosPreguntasALaVezTomanCadaUnaSuSeccion() throws Exception {
		String[][] casos = { { "Credito de consumo con tasa fija", "1):CONTEXTO:Portafolio SECCION:SeccionLhia Credito" },
				{ "Garantias de los prestamos hipotecarios", "1):CONTEXTO:Reglamento SECCION:SeccionLhia Garantias" } };
		// Forty direct repository calls on two threads alternate the two questions by i % 2, e.g.
		// i = 3 takes the Garantias case; each result must hold its own section, so concurrent
		// calls must not mix results.
		ExecutorService hilos = Executors.newFixedThreadPool(2);
		List<Future<String>> respuestas = new ArrayList<>();
		for (int i = 0; i < 40; i++) {
			String pregunta = "SECCION: SeccionLhia " + casos[i % 2][0];
			respuestas.add(hilos.submit(() -> productRepository.findProductsByQuestion(pregunta, new ArrayList<>())));
		}
		for (int i = 0; i < 40; i++) {
			// get() waits for each call in submission order and rethrows any failure it raised.
			assertThat(respuestas.get(i).get()).contains(casos[i % 2][1]);
		}
		hilos.shutdown();
	}

	@Test
	void questionV2SinContextoBajo081() throws Exception {
		// "horario de atencion" shares only "de" with each seeded section, giving about 1/√21 ≈
		// 0.22 and 1/√18 ≈ 0.24, below the 0.81 the test name refers to.
		mvc.perform(pregunta("horario de atencion").with(httpBasic("lhia", "lhia")))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.respuesta", containsString("1)No se encontró contexto en los documentos indexados")))
				.andExpect(jsonPath("$.respuesta", not(containsString("CONTEXTO:"))));
	}
}
