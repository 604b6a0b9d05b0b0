package ec.tws2.back.lhia.procesor.controller;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;
import org.springframework.http.MediaType;
import org.springframework.test.context.jdbc.Sql;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@Sql(statements = { "DELETE FROM t_seccion_documento", "DELETE FROM t_documento",
		"INSERT INTO t_documento (id_documento, nombre, generado) VALUES (6, 'Portafolio', 0), (9, 'Reglamento', 0)",
		"INSERT INTO t_seccion_documento (id_documento, texto, generado, score) VALUES (6, 'SeccionLhia Credito de consumo con tasa fija', 0, 0),"
				+ " (9, 'SeccionLhia Garantias de los prestamos hipotecarios', 0, 0)" })
class ProductControllerTest extends PruebaConOpenAI {

	@Autowired
	CacheManager cacheManager;

	@BeforeEach
	void embeberSecciones() throws Exception {
		cacheManager.getCache("promptsJA").clear();
		mvc.perform(get("/lhia-ja/generaEmb")).andExpect(status().isOk());
	}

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
		mvc.perform(pregunta("credito").with(user("otro").roles("otro"))).andExpect(status().isForbidden());
	}

	@Test
	void questionV2RespondeConLaSeccionMasCercana() throws Exception {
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
	void questionV2SinContextoBajo081() throws Exception {
		mvc.perform(pregunta("horario de atencion").with(httpBasic("lhia", "lhia")))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.respuesta", containsString("1)No se encontró contexto en los documentos indexados")))
				.andExpect(jsonPath("$.respuesta", not(containsString("CONTEXTO:"))));
	}
}
