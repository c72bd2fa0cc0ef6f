package gr.solsator.bookingservice.services;

import gr.solsator.bookingservice.models.MailAccount;
import gr.solsator.bookingservice.repositories.MailAccountRepository;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MailAccountService {

    @Autowired
    MailAccountRepository mailAccountRepository;

    @Autowired
    EncryptionService encryptionService;

    Logger log = LoggerFactory.getLogger(MailAccountService.class);

    /**
     * saves the mail account request
     * @param mailAccount
     * @return true or false according to the action
     */
    public Boolean saveMailAccount(MailAccount mailAccount) {
        // At most one account is meant to be selected. Clearing the others before saving leaves
        // the new account as the only selected one.
        if (mailAccount.getSelected()) {
            for (MailAccount m : mailAccountRepository.findAll()) {
                if (m.getSelected()) {
                    m.setSelected(false);
                    mailAccountRepository.saveAndFlush(m);
                }
            }
        }
        // The caller passes the plain password, and it is stored encrypted. Passing an already
        // encrypted value would encrypt it twice.
        mailAccount.setPassword(encryptionService.encrypt(mailAccount.getPassword()));
        MailAccount savedMailAccount = mailAccountRepository.saveAndFlush(mailAccount);
        // Email is the id. Success is judged by reading the row back rather than by the returned
        // entity.
        if (mailAccountRepository.findById(savedMailAccount.getEmail()).isPresent()) {
            log.info("New email saved " + savedMailAccount);
            return true;
        } else {
            log.error("Failed to save new email " + savedMailAccount);
            return false;
        }
    }

    /**
     * reads all the saved mail accounts
     * @return a list of mail account
     */
    public List<MailAccount> mailAccountList() {
        List<MailAccount> mailAccounts = new ArrayList<>();
        for(MailAccount mailAccount:mailAccountRepository.findAll()) {
            // The returned entities carry decrypted passwords. Saving one again through
            // saveMailAccount encrypts it once more.
            mailAccount.setPassword(encryptionService.decrypt(mailAccount.getPassword()));
            mailAccounts.add(mailAccount);
        }
        return mailAccounts;
    }

    /**
     * returns the selected mail account
     * @return mail object
     */
    public MailAccount getActiveAccount(){
        // Relies on saveMailAccount and selectMail leaving a single selected account.
        return mailAccountRepository.findMailAccountBySelectedEquals(true);
    }

    /**
     * deletes an email
     * @param mail
     * @return true or false according to the action
     */
    public Boolean deleteByMail(String mail) {
        mailAccountRepository.deleteById(mail);
        if (mailAccountRepository.findById(mail).isEmpty()) {
            log.info("Successful delete email " + mail);
            return true;
        } else {
            log.error("Unsuccessful delete mail " + mail);
            return false;
        }
    }

    /**
     * select an account according to the user preference
     * @param mail
     * @return true or false according to the action
     */
    public boolean selectMail(String mail) {
        List<MailAccount> mailAccounts = mailAccountRepository.findAll();
        // The match on email is exact and case-sensitive.
        MailAccount selectedMailAccount = mailAccounts.stream()
                .filter(mailAccount -> mailAccount.getEmail().equals(mail))
                .findFirst().orElse(null);
        if (selectedMailAccount != null) {
            selectedMailAccount.setSelected(true);
            mailAccountRepository.saveAndFlush(selectedMailAccount);
            log.info("Selected email " + mail);
        }
        // Every other account is deselected even when no match was found, so an unknown address
        // leaves no account selected.
        mailAccounts.stream()
                .filter(mailAccount -> !mailAccount.getEmail().equals(mail))
                .forEach(mailAccount -> {
                    mailAccount.setSelected(false);
                    mailAccountRepository.saveAndFlush(mailAccount);
                });
        // False when the address matched no account.
        return selectedMailAccount != null && selectedMailAccount.getSelected();
    }

    /**
     * find mail account by email
     * @param email
     * @return mail object
     */
    public MailAccount findEmailAccount(String email){
        return mailAccountRepository.findById(email).orElse(null);
    }
}
