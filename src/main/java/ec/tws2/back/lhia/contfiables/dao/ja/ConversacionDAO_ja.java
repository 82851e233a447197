/*
 * Spring Data derives both queries from the identificador property: one tells whether a
 * conversation exists, the other loads it so detail rows can point to it.
 */
package ec.tws2.back.lhia.contfiables.dao.ja;

import ec.tws2.back.lhia.contfiables.entity.ja.Conversacion_ja;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ConversacionDAO_ja extends JpaRepository<Conversacion_ja, Long> {

    boolean existsByIdentificador(String identificador);

    Optional<Conversacion_ja> findByIdentificador(String identificador);
}
