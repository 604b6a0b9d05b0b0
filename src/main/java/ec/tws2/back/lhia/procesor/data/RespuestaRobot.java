/*
 * Response holding one answer text, read by the tests as the JSON field respuesta.
 */
package ec.tws2.back.lhia.procesor.data;

public class RespuestaRobot {
	private String respuesta;

	public String getRespuesta() {
		return respuesta;
	}

	public void setRespuesta(String respuesta) {
		this.respuesta = respuesta;
	}
}
