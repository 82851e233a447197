/*
 * Runs the embedding, question and token jobs of both tenants end to end. A Python stub serves the
 * embedding and chat endpoints, rows are seeded straight into the in-memory H2 tables through
 * JdbcTemplate, the endpoints are called over HTTP, and results are read back with SQL. Helpers
 * seed sections, ask questions under a fixed identificador and list stored turns as rol:prompts
 * strings.
 */
package ec.tws2.back.lhia.contfiables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.knuddels.jtokkit.Encodings;
import com.knuddels.jtokkit.api.ModelType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/** Each job of both tenants through its endpoint, against H2 and stubs/openai_stub.py. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "spring.datasource.url=jdbc:h2:mem:lhia")
class JobsTest {

	/**
	 * Shared by every test: started once while properties are resolved and destroyed after all
	 * tests.
	 */
	static Process stub;

	@Autowired
	TestRestTemplate rest;
	@Autowired
	JdbcTemplate db;

	@DynamicPropertySource
	static void openai(DynamicPropertyRegistry registry) throws Exception {
		// Stub errors go to the test's own stderr; its stdout is read below.
		stub = new ProcessBuilder("python3", "stubs/openai_stub.py", "0").redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Blocks until the stub writes its first line, taken as the base URL for both endpoints;
		// this happens before the context starts, because @DynamicPropertySource runs first.
		String url = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
		registry.add("openai.url", () -> url + "/v1/embeddings");
		registry.add("openai.urlAnswer2", () -> url + "/v1/chat/completions");
	}

	@AfterAll
	static void stop() {
		stub.destroy();
	}

	/**
	 * Inserts a document with the given rol and one section under it and returns the section id;
	 * max(id) picks the rows just inserted.
	 */
	long seccion(String tenant, String rol, String texto, String embedding) {
		db.update("insert into t_documento_" + tenant + " (rol) values (?)", rol);
		Long documento = db.queryForObject("select max(id_documento) from t_documento_" + tenant, Long.class);
		// A null embedding leaves generado null, so the section is pending; a given embedding
		// marks it generated with 1.
		db.update("insert into t_seccion_documento_" + tenant + " (texto, embedding, generado, score, id_documento_" + tenant + ") values (?, ?, ?, 0, ?)",
				texto, embedding, embedding == null ? null : 1, documento);
		return db.queryForObject("select max(id_seccion_documento) from t_seccion_documento_" + tenant, Long.class);
	}

	/**
	 * Uses the fixed identificador conversacion-1 and usuario ana, so every question within a test
	 * joins one conversation.
	 */
	String pregunta(String tenant, String question, String descripcion, List<Map<String, String>> conversacion) {
		return rest.postForObject("/" + tenant + "/pregunta?question={q}&descripcion={d}&identificador=conversacion-1&usuario=ana", conversacion, String.class, question, descripcion);
	}

	/**
	 * Lists a conversation's turns in insertion order as rol:prompts, such as assistant:12, or
	 * system: for an empty prompts value.
	 */
	List<String> detalles(String tenant, String identificador) {
		return db.queryForList("select d.rol || ':' || d.prompts from t_conversacion_detalle_" + tenant + " d join t_conversacion_" + tenant
				+ " c on c.id_conversacion = d.id_conversacion_" + tenant + " where c.identificador = ? order by d.id_conversacion_detalle", String.class, identificador);
	}

	/**
	 * Same encoding as the service, so the counts match.
	 */
	int tokens(String mensaje) {
		return Encodings.newLazyEncodingRegistry().getEncodingForModel(ModelType.CUSHMAN_CODEX).countTokens(mensaje);
	}

	@ParameterizedTest
	@ValueSource(strings = { "erco", "ja" })
	void embeddingsAreGeneratedOnlyForPendingSections(String tenant) {
		// One pending section and one already generated with a two-value vector.
		long pendiente = seccion(tenant, "cajero", "Horario de atencion de lunes a viernes", null);
		long generada = seccion(tenant, "cajero", "Ya indexada", "1.0,0.0");
		rest.postForObject("/" + tenant + "/embeddings", null, Void.class);
		String tabla = "t_seccion_documento_" + tenant + " where id_seccion_documento = ";
		assertEquals(1, db.queryForObject("select generado from " + tabla + pendiente, Long.class));
		// The pending section now holds the stub's vector of 64 comma-separated values.
		assertEquals(64, db.queryForObject("select embedding from " + tabla + pendiente, String.class).split(",").length);
		// The generated section is untouched, so only pending ones were sent.
		assertEquals("1.0,0.0", db.queryForObject("select embedding from " + tabla + generada, String.class));
	}

	@ParameterizedTest
	@ValueSource(strings = { "erco", "ja" })
	void questionIsAnsweredFromTheClosestSectionOfTheRoleAndRecorded(String tenant) {
		seccion(tenant, "asesor", "Los pagos de servicios basicos se hacen en ventanilla o por la banca virtual", null);
		seccion(tenant, "asesor", "La tasa de interes de los creditos de consumo es del doce por ciento anual", null);
		seccion(tenant, "asesor", "La tasa de interes de los creditos de vivienda es del nueve por ciento anual", null);
		// Same topic under another role; an eleven percent answer would mean the role filter
		// failed.
		seccion(tenant, "gerente", "La tasa de interes de los creditos de consumo es del once por ciento anual", null);
		rest.postForObject("/" + tenant + "/embeddings", null, Void.class);

		// No prior turns; the answer must be the asesor consumo text.
		String answer = pregunta(tenant, "cual es la tasa de interes de los creditos de consumo", "asesor", List.of());
		assertEquals("La tasa de interes de los creditos de consumo es del doce por ciento anual", answer);
		// Second question in the same conversation with the first exchange as prior turns; it
		// matches no section, so the no-context notice is expected back.
		String noContext = pregunta(tenant, "quien gano el partido", "asesor", List.of(Map.of("role", "user", "content", "cual es la tasa"), Map.of("role", "assistant", "content", answer)));
		assertEquals("información no encontrada, proporcione un mejor contexto por favor", noContext);

		// Both questions share one header row.
		assertEquals(1, db.queryForObject("select count(*) from t_conversacion_" + tenant + " where identificador = 'conversacion-1' and usuario = 'ana'", Long.class));
		List<String> detalles = detalles(tenant, "conversacion-1");
		// Five rows: system, user and assistant from the first question, then only user and
		// assistant, since the system row is written once.
		assertEquals(5, detalles.size());
		assertEquals("system:", detalles.get(0));
		assertEquals("assistant:" + tokens(answer), detalles.get(2));
		// The vivienda section reaches exactly one stored message.
		assertEquals(1, db.queryForObject("select count(*) from t_conversacion_detalle_" + tenant + " where mensaje like '%vivienda%'", Long.class));
		assertTrue(detalles.get(1).matches("user:\\d+") && detalles.get(3).matches("user:\\d+") && detalles.get(4).matches("assistant:\\d+"));

		// Four questions in parallel, each using its role both as descripcion and as
		// identificador.
		List.of("socio", "tesorero", "contador", "auditor").parallelStream().forEach(rol -> rest.postForObject("/" + tenant + "/pregunta?question=hola&descripcion={r}&identificador={r}&usuario=eva", List.of(), String.class, rol, rol));
		// No system row of these conversations may lack its own ROL DE role con phrase, so
		// concurrent requests must not mix up their system prompts.
		assertEquals(List.of(), db.queryForList("select c.identificador from t_conversacion_" + tenant + " c join t_conversacion_detalle_" + tenant + " d on d.id_conversacion_" + tenant
				+ " = c.id_conversacion where c.usuario = 'eva' and d.rol = 'system' and d.mensaje not like '%ROL DE ' || c.identificador || ' con%'", String.class));
	}

	@ParameterizedTest
	@ValueSource(strings = { "erco", "ja" })
	void tokensAreRecountedForUserAndAssistantDetailsOnly(String tenant) {
		// Seeds one conversation with a system, a user and an assistant row, each with prompts
		// '0'.
		db.update("insert into t_conversacion_" + tenant + " (identificador, usuario) values ('conversacion-2', 'luis')");
		Long conversacion = db.queryForObject("select max(id_conversacion) from t_conversacion_" + tenant, Long.class);
		for (String rol : List.of("system", "user", "assistant")) {
			db.update("insert into t_conversacion_detalle_" + tenant + " (rol, mensaje, prompts, score, id_conversacion_" + tenant + ") values (?, 'hola, buenos dias', '0', 0, ?)", rol, conversacion);
		}
		rest.postForObject("/" + tenant + "/tokens", null, Void.class);
		int tokens = tokens("hola, buenos dias");
		// System keeps '0' while user and assistant get the recount.
		assertEquals(List.of("system:0", "user:" + tokens, "assistant:" + tokens), detalles(tenant, "conversacion-2"));
	}
}
