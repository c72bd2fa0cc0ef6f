/*
 * JPA entity holding username, password, afm and code fields, keyed by an Integer id that callers
 * must assign.
 */
package gr.solsator.bookingservice.models;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class ScanLoginRequest {

    @Id
    private Integer id;

    private String username;

    private String password;

    private String afm;

    private String code;
}
