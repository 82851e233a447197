/*
 * Boots Spring from this package, so component scanning finds the controller, services and
 * repositories in its subpackages.
 */
package ec.tws2.back.lhia.contfiables;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class ContfiablesApplication {

	public static void main(String[] args) {
		SpringApplication.run(ContfiablesApplication.class, args);
	}
}
