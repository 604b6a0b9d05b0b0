/*
 * Request body for a question: the new question text plus the earlier chat turns, matching the
 * JSON keys the tests post to /ja/questionV2.
 */
package ec.tws2.back.lhia.procesor.data;

import java.util.List;

public class ClienteConsumo {
	private String question;
	private List<Conversacion> lstConversation;

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public List<Conversacion> getLstConversation() {
		return lstConversation;
	}

	public void setLstConversation(List<Conversacion> lstConversation) {
		this.lstConversation = lstConversation;
	}
}
