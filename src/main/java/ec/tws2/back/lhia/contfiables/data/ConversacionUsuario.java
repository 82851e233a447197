/*
 * One chat message as a role and content pair; request bodies bind to it, and the ja service sends
 * a list of these as the chat completion messages.
 */
package ec.tws2.back.lhia.contfiables.data;

public class ConversacionUsuario {

	String role;
	String content;

	public ConversacionUsuario() {
	}

	public ConversacionUsuario(String role, String content) {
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
