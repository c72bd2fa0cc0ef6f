/*
 * Builds an HTML table of records that failed to upload and emails it as one message. Each record
 * becomes one row under a fixed header. The recipient is the configured default address when it
 * looks usable; otherwise it is the logged-in company's username.
 */
package gr.solsator.bookingservice.services;

import gr.solsator.bookingservice.models.Record;

import java.util.List;

import javax.mail.MessagingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class FailedUploadService {

    Logger log = LoggerFactory.getLogger(FailedUploadService.class);
    @Autowired
    private LoginService loginService;
    @Autowired
    EmailService emailService;

    @Value("${default.email}")
    String defaultEmail;

    /**
     * With Spring async support enabled and the call made through the bean proxy, this runs on
     * another thread, so the caller does not wait for the mail to go out.
     */
    @Async
    public void sendEmailFailedToUploadRecords(List<Record> failedRecords) {
        StringBuilder htmlMessage = new StringBuilder();
        // The header columns must stay in the same order as the cells appended for each record
        // below.
        htmlMessage.append("<table>")
                .append("<tr>")
                .append("<td>").append("Terminal Code").append("</td>")
                .append("<td>").append("In / out").append("</td>")
                .append("<td>").append("Date").append("</td>")
                .append("<td>").append("Card Number").append("</td>")
                .append("<td>").append("Failed Attempts").append("</td>")
                .append("<td>").append("Status").append("</td>")
                .append("</tr>");
        // An empty list still produces a table with only the header row, and that email is still
        // sent.
        for (Record failedRecord : failedRecords) {
            htmlMessage.append("<tr>")
                    .append("<td>").append(failedRecord.getTerminalCode()).append("</td>")
                    .append("<td>").append(failedRecord.getInOut()).append("</td>")
                    .append("<td>").append(failedRecord.getDateToView()).append("</td>")
                    .append("<td>").append(failedRecord.getCardNumber()).append("</td>")
                    .append("<td>").append(failedRecord.getSendAttempts()).append("</td>")
                    .append("<td>").append(failedRecord.getRecordState().toString()).append("</td>")
                    .append("</tr>");
        }
        htmlMessage.append("</table>");
        try {
            String email;
            // The default is used only if it is non-null, non-empty and contains "@". For example,
            // "ops" fails the "@" test and falls back to the company username.
            if (defaultEmail!=null && !defaultEmail.isEmpty() && defaultEmail.contains("@")){
                email = defaultEmail;
            }else {
                email = loginService.company().getUsername();
            }
            emailService.sendHtmlMessage(email , "Failed upload records", htmlMessage.toString());
            log.info("send email");
        } catch (MessagingException e) {
            // A mail failure is only logged. The method returns void and may run asynchronously,
            // so the caller never learns of it.
            log.error("failed to send email");
        }
    }


}
