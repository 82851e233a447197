/*
 * Spring Data derives both queries from the identificador property: one tells whether a
 * conversation exists, the other loads it so detail rows can point to it.
 */
package ec.tws2.back.lhia.contfiables.dao.erco;

import ec.tws2.back.lhia.contfiables.entity.erco.Conversacion_erco;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ConversacionDAO_erco extends JpaRepository<Conversacion_erco, Long> {

    boolean existsByIdentificador(String identificador);

    Optional<Conversacion_erco> findByIdentificador(String identificador);
}
