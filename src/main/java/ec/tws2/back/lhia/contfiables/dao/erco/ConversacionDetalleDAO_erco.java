/*
 * Plain CRUD repository for conversation detail rows, with no queries of its own.
 */
package ec.tws2.back.lhia.contfiables.dao.erco;

import ec.tws2.back.lhia.contfiables.entity.erco.ConversacionDetalle_erco;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ConversacionDetalleDAO_erco extends JpaRepository<ConversacionDetalle_erco, Long> {
}
