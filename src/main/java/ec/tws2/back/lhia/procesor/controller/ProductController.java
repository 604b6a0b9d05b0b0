/*
 * Answers a user question over REST by passing it to ProductRepository and wrapping the returned
 * text in a RespuestaRobot.
 */
package ec.tws2.back.lhia.procesor.controller;

import ec.tws2.back.lhia.procesor.data.ClienteConsumo;
import ec.tws2.back.lhia.procesor.data.RespuestaRobot;
import ec.tws2.back.lhia.procesor.service.ProductRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "ja")
public class ProductController {
	
	@Autowired
	private ProductRepository productRepository;
	
	@PostMapping(value = "/questionV2", consumes = "application/json")
	@CrossOrigin()
	@PreAuthorize("hasRole('user')")
    public RespuestaRobot getProduct(@RequestBody ClienteConsumo cliente) {

		RespuestaRobot robot = new RespuestaRobot();
		
        String answer = productRepository.findProductsByQuestion(cliente.getQuestion(), cliente.getLstConversation());
        robot.setRespuesta(answer);

        return robot;
    }
}
