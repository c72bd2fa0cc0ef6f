/*
 * Carries a token together with its refresh token, with Lombok-generated getters and setters.
 */
package gr.solsator.bookingservice.dtos;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RefreshTokenRequestDto {
    private String token;
    private String refreshToken;
}
