/*
 * JPA entity for the users table: the database generates the id, usernames must be unique, and the
 * password and active flag feed MyUserDetails.
 */
package gr.solsator.bookingservice.models;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "users")
@Getter
@Setter
public class User {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(unique = true)
    private String username;

    private String password;

    /**
     * New users start active, while a null set later makes MyUserDetails report the account as
     * disabled.
     */
    private Boolean active = true;
}
