package ec.tws2.back.lhia.procesor.util;

import ec.tws2.back.lhia.procesor.data.Conversacion;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UtilLhia {

	// Recibe el elemento de "data" de la respuesta de embeddings y devuelve su vector como texto: [x1,x2,...]
	public String parseEmbedding(String embedding) {
		return new JSONObject(embedding).getJSONArray("embedding").toString();
	}

	public double cosineSimilarity(String embedding1, String embedding2) {
		JSONArray vector1 = new JSONArray(embedding1);
		JSONArray vector2 = new JSONArray(embedding2);
		double producto = 0, norma1 = 0, norma2 = 0;
		for (int i = 0; i < vector1.length(); i++) {
			double a = vector1.getDouble(i);
			double b = vector2.getDouble(i);
			producto += a * b;
			norma1 += a * a;
			norma2 += b * b;
		}
		return producto / (Math.sqrt(norma1) * Math.sqrt(norma2));
	}

	// Contenido del ultimo mensaje del asistente, vacio cuando no hay ninguno
	public String obtenerUltimaRespuesta(List<Conversacion> lstConversation) {
		for (int i = lstConversation.size() - 1; i >= 0; i--) {
			if ("assistant".equals(lstConversation.get(i).getRole())) {
				return lstConversation.get(i).getContent();
			}
		}
		return "";
	}
}
