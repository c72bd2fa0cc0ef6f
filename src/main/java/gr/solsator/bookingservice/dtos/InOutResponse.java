/*
 * Lombok-generated getters, setters and toString carry a message and an optional error code.
 */
package gr.solsator.bookingservice.dtos;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@Getter
@Setter
public class InOutResponse {
    private String message;
    private Integer errorCode;
}
