/*
 * Starts the Spring Boot application, whose component scan and auto-configuration pick up the
 * controllers, services and repositories below.
 */
package ec.tws2.back.lhia.procesor;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class Tws2LhiaProcesorPdfApplication {

	public static void main(String[] args) {
		SpringApplication.run(Tws2LhiaProcesorPdfApplication.class, args);
		
	}

}
