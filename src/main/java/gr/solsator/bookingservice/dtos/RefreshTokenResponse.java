/*
 * Lombok getters and setters expose a JWT and a refresh token, each with its expiration kept as
 * text.
 */
package gr.solsator.bookingservice.dtos;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RefreshTokenResponse {
    private String jwt;
    private String jwtExpiration;
    private String jwtRefreshToken;
    private String jwtRefreshTokenExpiration;
}
