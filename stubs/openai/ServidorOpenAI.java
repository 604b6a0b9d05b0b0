// Reemplazo local de la API de OpenAI (solo lo que llama este servicio), para correrlo y probarlo sin acceso a ella.
// No es un modelo de lenguaje: el embedding se calcula de las palabras del texto (cada palabra suma en una de
// DIMENSION posiciones, el vector se normaliza) y la respuesta del chat repite el ultimo mensaje del usuario.
// Uso, con org.json en el classpath (ver README): java -cp ... stubs/openai/ServidorOpenAI.java 8089   (escucha en localhost)
package openai;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServidorOpenAI {
	static final int DIMENSION = 256;

	public static void main(String[] args) throws IOException {
		iniciar(Integer.parseInt(args[0]));
	}

	public static HttpServer iniciar(int puerto) throws IOException {
		HttpServer servidor = HttpServer.create(new InetSocketAddress("localhost", puerto), 0);
		servidor.createContext("/v1/embeddings", ex -> responder(ex, embedding(leer(ex).getString("input"))));
		servidor.createContext("/v1/chat/completions", ex -> responder(ex, chat(leer(ex).getJSONArray("messages"))));
		servidor.start();
		return servidor;
	}

	static String embedding(String texto) {
		double[] vector = new double[DIMENSION];
		for (String palabra : texto.toLowerCase().split("[^\\p{L}\\p{N}]+")) {
			if (!palabra.isEmpty()) {
				vector[Math.floorMod(palabra.hashCode(), DIMENSION)]++;
			}
		}
		double norma = 0;
		for (double x : vector) {
			norma += x * x;
		}
		norma = norma == 0 ? 1 : Math.sqrt(norma);
		JSONArray valores = new JSONArray();
		for (double x : vector) {
			valores.put(x / norma);
		}
		JSONObject dato = new JSONObject().put("object", "embedding").put("index", 0).put("embedding", valores);
		return new JSONObject().put("object", "list").put("data", new JSONArray().put(dato)).toString();
	}

	static String chat(JSONArray mensajes) {
		String ultimo = "";
		for (int i = 0; i < mensajes.length(); i++) {
			JSONObject m = mensajes.getJSONObject(i);
			if ("user".equals(m.optString("role"))) {
				ultimo = m.optString("content");
			}
		}
		JSONObject mensaje = new JSONObject().put("role", "assistant").put("content", ultimo);
		JSONObject eleccion = new JSONObject().put("index", 0).put("message", mensaje).put("finish_reason", "stop");
		return new JSONObject().put("object", "chat.completion").put("choices", new JSONArray().put(eleccion)).toString();
	}

	static JSONObject leer(HttpExchange ex) throws IOException {
		return new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
	}

	static void responder(HttpExchange ex, String cuerpo) throws IOException {
		byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}
}
