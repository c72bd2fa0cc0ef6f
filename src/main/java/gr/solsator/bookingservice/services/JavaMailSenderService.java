/*
 * Builds a JavaMailSender from whichever mail account MailAccountService reports as active. The
 * stored password is decrypted through EncryptionService. A new sender is created on every call,
 * so a change of active account takes effect on the next send.
 */
package gr.solsator.bookingservice.services;

import gr.solsator.bookingservice.models.MailAccount;

import java.util.Properties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.stereotype.Service;

@Service
public class JavaMailSenderService {

    @Autowired
    MailAccountService mailAccountService;
    @Autowired
    EncryptionService encryptionService;

    public MailAccount getActiveAccount() {
        return mailAccountService.getActiveAccount();
    }

    public JavaMailSender getJavaMailSender() {
        // The account is looked up again on each call rather than cached.
        MailAccount mailAccount = mailAccountService.getActiveAccount();
        System.out.println(mailAccount);
        JavaMailSenderImpl mailSender = new JavaMailSenderImpl();
        mailSender.setHost(mailAccount.getHost());
        mailSender.setPort(mailAccount.getPort());

        mailSender.setUsername(mailAccount.getEmail());
        // The account keeps its password encrypted, and it is decrypted only when a sender is
        // built.
        mailSender.setPassword(encryptionService.decrypt(mailAccount.getPassword()));

        Properties props = mailSender.getJavaMailProperties();
        props.put("mail.transport.protocol", mailAccount.getProtocol());
        // Properties take string values, so the Boolean flags are converted with toString. A null
        // flag would throw here.
        props.put("mail.smtp.auth", mailAccount.getSmtpAuth().toString());
        props.put("mail.smtp.starttls.enable", mailAccount.getStarttlsEnabled().toString());
        props.put("mail.debug", "false");

        return mailSender;
    }
}
