/*
 * Plain CRUD repository for conversation detail rows, with no queries of its own.
 */
package ec.tws2.back.lhia.contfiables.dao.ja;

import ec.tws2.back.lhia.contfiables.entity.ja.ConversacionDetalle_ja;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ConversacionDetalleDAO_ja extends JpaRepository<ConversacionDetalle_ja, Long> {
}
