/*
 * Sends email through the JavaMailSender and the active MailAccount that JavaMailSenderService
 * supplies. Plain text goes through sendSimpleMessage, which reports a send failure as false. HTML
 * messages, with or without a file attachment, share sendMimeMessage, which throws
 * MessagingException when no account is selected or the send fails.
 */
package gr.solsator.bookingservice.services;

import gr.solsator.bookingservice.models.MailAccount;

import java.io.File;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.MailException;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;

@Service
public class EmailService {

    @Autowired
    JavaMailSenderService javaMailSenderService;

    Logger log = LoggerFactory.getLogger(EmailService.class);

    /**
     * sends a plain text email from the selected mail account
     * @return true if the email was sent
     */
    public Boolean sendSimpleMessage(String to, String subject, String text) {
        JavaMailSender mailSender = javaMailSenderService.getJavaMailSender();
        SimpleMailMessage message = new SimpleMailMessage();
        message.setFrom(javaMailSenderService.getActiveAccount().getEmail());
        message.setTo(to);
        message.setSubject(subject);
        message.setText(text);
        try {
            mailSender.send(message);
            log.info("Email sent to " + to);
            return true;
        } catch (MailException e) {
            log.error("Failed to send email to " + to + " " + e.getMessage());
            return false;
        }
    }

    public void sendHtmlMessage(String to, String subject, String html) throws MessagingException {
        sendMimeMessage(to, subject, html, null);
    }

    public void sendHtmlMessageWithAttachment(String to, String subject, String text, String filePath) throws MessagingException {
        // The attachment is read from this local path, and the recipient sees only its last path
        // segment as the file name.
        sendMimeMessage(to, subject, text, new File(filePath));
    }

    /**
     * A null attachment produces a single-part message.
     */
    private void sendMimeMessage(String to, String subject, String html, File attachment) throws MessagingException {
        MailAccount mailAccount = javaMailSenderService.getActiveAccount();
        if (mailAccount == null) {
            throw new MessagingException("No selected mail account");
        }
        JavaMailSender mailSender = javaMailSenderService.getJavaMailSender();
        MimeMessage message = mailSender.createMimeMessage();
        // Multipart mode is turned on only when there is an attachment, because MimeMessageHelper
        // refuses addAttachment on a message that is not multipart; UTF-8 keeps non-ASCII text
        // intact.
        MimeMessageHelper helper = new MimeMessageHelper(message, attachment != null, "UTF-8");
        helper.setFrom(mailAccount.getEmail());
        helper.setTo(to);
        helper.setSubject(subject);
        // The true flag marks the body as HTML, so the text passed to
        // sendHtmlMessageWithAttachment is sent as HTML as well.
        helper.setText(html, true);
        if (attachment != null) {
            helper.addAttachment(attachment.getName(), attachment);
        }
        try {
            mailSender.send(message);
            log.info("Email sent to " + to);
        } catch (MailException e) {
            // Wrapping the MailException keeps MessagingException as the single failure type for
            // HTML sends, with the original exception kept as its cause.
            throw new MessagingException(e.getMessage(), e);
        }
    }
}
