package gr.solsator.bookingservice.repositories;

import gr.solsator.bookingservice.models.MailAccount;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface MailAccountRepository extends JpaRepository<MailAccount,String> {

    /**
     * Return a mail account that has selected = {@param selected}
     * @param selected true or false
     * @return a mail account
     */
    MailAccount findMailAccountBySelectedEquals(Boolean selected);

}
