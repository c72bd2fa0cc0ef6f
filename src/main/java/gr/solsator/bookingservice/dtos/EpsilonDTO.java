/*
 * Lombok-generated getters, setters and toString carry one reading: card, terminal, integer io and
 * dt text.
 */
package gr.solsator.bookingservice.dtos;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@Getter
@Setter
public class EpsilonDTO {

	private String card;
	private String terminal;
	private Integer io;
	private String dt;

}
