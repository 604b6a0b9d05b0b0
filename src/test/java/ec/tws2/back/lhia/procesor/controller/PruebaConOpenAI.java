/*
 * Base class that gives the controller tests one Spring Boot context on the test profile, with
 * MockMvc, and points both OpenAI URLs at a local stub server.
 */
package ec.tws2.back.lhia.procesor.controller;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

import com.sun.net.httpserver.HttpServer;

import openai.ServidorOpenAI;

// Un solo contexto, sobre H2, con el reemplazo de OpenAI de stubs/ para las pruebas de los controladores
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
abstract class PruebaConOpenAI {

	@Autowired
	MockMvc mvc;

	/**
	 * Port 0 lets the system pick a free port, read back from the started server; the registered
	 * URLs end in the two paths the stub serves.
	 */
	@DynamicPropertySource
	static void openAI(DynamicPropertyRegistry registro) throws IOException {
		String base = "http://localhost:" + ServidorOpenAI.iniciar(0).getAddress().getPort();
		registro.add("openai.url", () -> base + "/v1/embeddings");
		registro.add("openai.urlAnswer2", () -> base + "/v1/chat/completions");
	}
}
