/*
 * JPQL lookups over document sections keyed on the generado flag: pending ones (null or 0) to
 * embed, and generated ones (1) of one document role to search.
 */
package ec.tws2.back.lhia.contfiables.dao.erco;

import ec.tws2.back.lhia.contfiables.entity.erco.SeccionDocumento_erco;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface SeccionDocumentoDAO_erco extends JpaRepository<SeccionDocumento_erco, Long> {

    @Query("select s from SeccionDocumento_erco s where s.generado is null or s.generado = 0")
    List<SeccionDocumento_erco> listadoProductosNG();

    /**
     * descripcion binds by parameter name and must equal Documento_erco.rol exactly.
     */
    @Query("select s from SeccionDocumento_erco s where s.generado = 1 and s.documento.rol = :descripcion")
    List<SeccionDocumento_erco> findAllRoles(String descripcion);
}
