/*
 * Provides helpers for a chat and embedding flow: logging a conversation, finding its latest
 * assistant reply, flattening a JSON embedding into text, scoring two embeddings by cosine
 * similarity, and producing a date for Ecuador's zone. The methods share only the logger.
 * parseEmbedding writes the comma-separated format that cosineSimilarity splits and parses back,
 * so the two must agree on that layout.
 */
package ec.tws2.back.lhia.contfiables.util;

import ec.tws2.back.lhia.contfiables.data.ConversacionUsuario;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

public class UtilLhia {

	private Logger log = Logger.getLogger(UtilLhia.class.getName());
	
	/**
	 * Logs each entry's role and content at INFO level, with dashed separator lines.
	 */
	public void mostrarLista(List<ConversacionUsuario> lstConversation) {
		log.info("------------------------------------------------------------------------");
		for (int i = 0; i < lstConversation.size(); i++) {
			log.info("rol:"+lstConversation.get(i).getRole());
			log.info("mensaje:"+lstConversation.get(i).getContent());
			log.info("------------------------------------------------------------------------");
		}
		log.info("------------------------------------------------------------------------");
	}
	
	/**
	 * Scans the list from its end and stops at the first entry whose role is "assistant"; returns
	 * an empty string if no scanned entry matches. Each role must be non-null.
	 */
	public String obtenerUltimaRespuesta(List<ConversacionUsuario> lstConversation) {
		String resp = "";
		for (int i = lstConversation.size()-1; i > 0; i--) {
			if(lstConversation.get(i).getRole().equals("assistant")) {
				resp = lstConversation.get(i).getContent();
				break;
			}			
		}
		return resp;
	}
	
	public String parseEmbedding(String response) {
		JSONObject jsonObject = new JSONObject(response);
        
        // Obtener el arreglo de embedding
        JSONArray jsonArray = jsonObject.getJSONArray("embedding");
		
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < jsonArray.length(); i++) {
            stringBuilder.append(jsonArray.getDouble(i));
            // Skips the comma after the last value, so [0.5, 1] gives "0.5,1.0".
            if (i != jsonArray.length() - 1) {
                stringBuilder.append(",");
            }
        }
		
        return stringBuilder.toString();
	}
	
	/**
	 * embedding2 needs at least as many values as embedding1. For "1,0" and "1,1", the dot product
	 * is 1 and the norm sums are 1 and 2, giving 1/√2 ≈ 0.707.
	 */
	public double cosineSimilarity(String embedding1, String embedding2) {
		double[] arr1 = Stream.of(embedding1.split(",")).mapToDouble(Double::parseDouble).toArray();
        double[] arr2 = Stream.of(embedding2.split(",")).mapToDouble(Double::parseDouble).toArray();
		
		double dotProduct = 0.0;
		double norm1 = 0.0;
		double norm2 = 0.0;
		
		for (int i =0; i<arr1.length;i++) {
			dotProduct += (arr1[i]*arr2[i]);
			norm1 += Math.pow(arr1[i], 2);
			norm2 += Math.pow(arr2[i], 2);
		}
		
		// A zero vector returns 0 rather than dividing by zero.
		if (norm1 == 0 || norm2 == 0) return 0;
	    return dotProduct / (Math.sqrt(norm1) * Math.sqrt(norm2));		
	}
	
	public Date fechaEcuador() {
		ZoneId zonaEcuador = ZoneId.of("America/Guayaquil");
        LocalDateTime fechaHoraEcuador = LocalDateTime.now(zonaEcuador);
 
        // The Ecuador wall-clock reading is turned into an instant with a UTC offset.
        return Date.from(fechaHoraEcuador.toInstant(ZoneOffset.UTC));
	}
}
