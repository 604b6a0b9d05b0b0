/*
 * One chat turn as a role and a text; UtilLhia.obtenerUltimaRespuesta compares role with the exact
 * lowercase "assistant".
 */
package ec.tws2.back.lhia.procesor.data;

public class Conversacion {
	private String role;
	private String content;

	public Conversacion() {
	}

	public Conversacion(String role, String content) {
		this.role = role;
		this.content = content;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
