/*
 * JPQL lookups over document sections keyed on the generado flag: pending ones (null or 0) to
 * embed, and generated ones (1) of one document role to search.
 */
package ec.tws2.back.lhia.contfiables.dao.ja;

import ec.tws2.back.lhia.contfiables.entity.ja.SeccionDocumento_ja;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface SeccionDocumentoDAO_ja extends JpaRepository<SeccionDocumento_ja, Long> {

    @Query("select s from SeccionDocumento_ja s where s.generado is null or s.generado = 0")
    List<SeccionDocumento_ja> listadoProductosNG();

    /**
     * descripcion binds by parameter name and must equal Documento_ja.rol exactly.
     */
    @Query("select s from SeccionDocumento_ja s where s.generado = 1 and s.documento.rol = :descripcion")
    List<SeccionDocumento_ja> findAllRoles(String descripcion);
}
