/*
 * JPA entity describing one outgoing mail account keyed by its email address: its credentials,
 * host, port, protocol, SMTP auth and STARTTLS flags, and a selected flag.
 */
package gr.solsator.bookingservice.models;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class MailAccount {

    @Id
    private String email;

    private String password;

    private String host;

    private Integer port;

    private String protocol;

    private Boolean smtpAuth;

    private Boolean starttlsEnabled;

    private Boolean selected;
}
