// Reemplazo local de la API de OpenAI (solo lo que llama este servicio), para correrlo y probarlo sin acceso a ella.
// No es un modelo de lenguaje: el embedding se calcula de las palabras del texto (cada palabra suma en una de
// DIMENSION posiciones, el vector se normaliza) y la respuesta del chat repite el ultimo mensaje del usuario.
// Uso: java stubs/openai/ServidorOpenAI.java 8089   (escucha en localhost)
package openai;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

@SuppressWarnings("unchecked")
public class ServidorOpenAI {
	static final int DIMENSION = 256;

	public static void main(String[] args) throws IOException {
		iniciar(Integer.parseInt(args[0]));
	}

	public static HttpServer iniciar(int puerto) throws IOException {
		HttpServer servidor = HttpServer.create(new InetSocketAddress("localhost", puerto), 0);
		servidor.createContext("/v1/embeddings", ex -> responder(ex, embedding((String) leer(ex).get("input"))));
		servidor.createContext("/v1/chat/completions", ex -> responder(ex, chat((List<Object>) leer(ex).get("messages"))));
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
		StringJoiner valores = new StringJoiner(",", "[", "]");
		for (double x : vector) {
			valores.add(String.valueOf(x / norma));
		}
		return "{\"object\":\"list\",\"data\":[{\"object\":\"embedding\",\"index\":0,\"embedding\":" + valores + "}]}";
	}

	static String chat(List<Object> mensajes) {
		String ultimo = "";
		for (Object mensaje : mensajes) {
			Map<String, Object> m = (Map<String, Object>) mensaje;
			if ("user".equals(m.get("role"))) {
				ultimo = (String) m.get("content");
			}
		}
		return "{\"object\":\"chat.completion\",\"choices\":[{\"index\":0,\"message\":{\"role\":\"assistant\",\"content\":"
				+ texto(ultimo) + "},\"finish_reason\":\"stop\"}]}";
	}

	static Map<String, Object> leer(HttpExchange ex) throws IOException {
		return (Map<String, Object>) new Lector(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).valor();
	}

	static void responder(HttpExchange ex, String cuerpo) throws IOException {
		byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	static String texto(String t) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : t.toCharArray()) {
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return b.append('"').toString();
	}

	// Lector JSON minimo: objetos, listas y textos; numeros, true, false y null quedan como texto
	static class Lector {
		final String s;
		int i;

		Lector(String s) {
			this.s = s;
		}

		Object valor() {
			espacios();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> objeto = new HashMap<>();
				if (vacio('}')) {
					return objeto;
				}
				do {
					espacios();
					String clave = texto();
					espacios();
					i++;
					objeto.put(clave, valor());
					espacios();
				} while (s.charAt(i++) == ',');
				return objeto;
			}
			if (c == '[') {
				List<Object> lista = new ArrayList<>();
				if (vacio(']')) {
					return lista;
				}
				do {
					lista.add(valor());
					espacios();
				} while (s.charAt(i++) == ',');
				return lista;
			}
			if (c == '"') {
				return texto();
			}
			int inicio = i;
			while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
				i++;
			}
			return s.substring(inicio, i);
		}

		boolean vacio(char cierre) {
			i++;
			espacios();
			if (s.charAt(i) == cierre) {
				i++;
				return true;
			}
			return false;
		}

		String texto() {
			StringBuilder b = new StringBuilder();
			i++;
			for (char c; (c = s.charAt(i++)) != '"';) {
				if (c == '\\') {
					c = s.charAt(i++);
					if (c == 'u') {
						c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
						i += 4;
					} else if ("nrtbf".indexOf(c) >= 0) {
						c = "\n\r\t\b\f".charAt("nrtbf".indexOf(c));
					}
				}
				b.append(c);
			}
			return b.toString();
		}

		void espacios() {
			while (Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}
	}
}
