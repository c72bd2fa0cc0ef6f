/*
 * JPA entity holding an email, password and itemFamilyAppIdentifier, keyed by an Integer id that
 * callers must assign.
 */
package gr.solsator.bookingservice.models;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class CompanyLoginRequest {

    @Id
    private Integer id;

    private String email;

    private String password;

    private String itemFamilyAppIdentifier;
}
