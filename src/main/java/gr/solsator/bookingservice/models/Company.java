/*
 * JPA entity holding a company's username and token under a Long id that callers assign, since no
 * generation strategy is declared.
 */
package gr.solsator.bookingservice.models;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class Company {

    @Id
    private Long id;

    private String username;

    private String token;
}
