/*
 * Holds three scheduled jobs: a fixed-rate import of record files into the database, a fixed-rate
 * upload of stored records to the API, and a cron-timed end-of-shift email with record counts per
 * state. Each job first asks UpdateScheduler whether an update is in progress and returns at once
 * if so. A skipped run is not queued, and the next trigger tries again. The upload also needs a
 * valid login token, and the email needs the auto email flag.
 */
package gr.solsator.bookingservice.schedulers;

import gr.solsator.bookingservice.enums.RecordState;
import gr.solsator.bookingservice.models.Record;
import gr.solsator.bookingservice.services.EmailService;
import gr.solsator.bookingservice.services.FbService;
import gr.solsator.bookingservice.services.FileSaveToDbService;
import gr.solsator.bookingservice.services.LoginService;
import gr.solsator.bookingservice.services.LogsService;
import gr.solsator.bookingservice.services.RecordService;
import gr.solsator.bookingservice.services.UploadService;
import gr.solsator.bookingservice.utils.GenericUtil;

import java.io.IOException;
import java.util.List;

import javax.mail.MessagingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class FileManagerScheduler {

    Logger log = LoggerFactory.getLogger(FileManagerScheduler.class);

    @Autowired
    private FileSaveToDbService fileSaveToDbService;
    @Autowired
    private LoginService loginService;
    @Autowired
    UploadService uploadService;
    @Autowired
    EmailService emailService;
    @Autowired
    RecordService recordService;
    @Value("${auto.email.service.enabled}")
    Boolean autoEmailServiceEnabled;
    @Autowired
    FbService fbService;
    @Autowired
    LogsService logsService;
    @Value("${default.email}")
    String defaultEmail;
    /**
     * When true, scheduledTask does no file import at all, and only the upload and email jobs do
     * work.
     */
    @Value("${clock.direct.communication}")
    Boolean clockDirectCommunication;
    @Autowired
    UpdateScheduler updateScheduler;

    /**
     * Check for new record files and then save them to db
     */
    @Scheduled(fixedRateString = "${new.files.scheduler.timer}")
    public void scheduledTask() throws IOException {
        // The run is dropped rather than delayed, so files wait for the next fixed-rate tick after
        // the update ends.
        if(updateScheduler.isUpdateInProgress()){
            log.warn("Postpone save file to db because update is in progress");
            return;
        }
        if(!clockDirectCommunication) {
            log.info("scheduled save files to db started");
            fileSaveToDbService.saveRecordFileToDb();
        }
    }

    /**
     * Scheduled task to deploy data stored in db, to api booking service endpoint
     */
    @Scheduled(fixedRateString = "${deploy.to.api.scheduler.timer}")
    public void scheduledDeploy(){
        if(updateScheduler.isUpdateInProgress()){
            log.warn("Postpone upload because update is in progress");
            return;
        }
        // With an invalid token the upload is skipped without any log entry, unlike the delete
        // scheduler, which logs an error.
        if (loginService.isTokenValid()) {
            log.info("scheduled deploy started");
            uploadService.uploadToApi();
        }
    }

    /*
    Method to send mail with the count of records per state at end of shift
     */
    @Scheduled(cron = "0 ${auto.email.time.minutes} ${auto.email.time.hours} * * ${auto.email.days}")
    public void automatedEmail() {
        if(updateScheduler.isUpdateInProgress()){
            log.warn("Postpone automated email because update is in progress");
            return;
        }
        if (autoEmailServiceEnabled) {
            log.info("Preparing auto email to send");
            try {
                // All records are loaded once, and the same list is passed to each of the three
                // countRecordsInState calls below, so the table columns follow the order PENDING,
                // ASSEND and SEND.
                List<Record> records = recordService.findRecords();
                //Create email
                StringBuilder htmlEmail = new StringBuilder();
                //H table
                //ΣΕ ΑΝΑΜΟΝΗ
                //ΑΓΝΟΗΘΗΚΑΝ ΑΠΟ ΤΟΝ ΧΡΗΣΤΗ
                //ΟΛΟΚΛΗΡΩΘΗΚΑΝ
                //H elements
                htmlEmail.append("<table>")
                        .append("<tr>")
                        .append("<td>").append("ΣΕ ΑΝΑΜΟΝΗ").append("</td>")
                        .append("<td>").append("ΑΓΝΟΗΘΗΚΑΝ ΑΠΟ ΤΟΝ ΧΡΗΣΤΗ").append("</td>")
                        .append("<td>").append("ΟΛΟΚΛΗΡΩΘΗΚΑΝ").append("</td>")
                        .append("</tr>")

                        .append("<tr>")
                        .append("<td>").append(recordService.countRecordsInState(records, RecordState.PENDING)).append("</td>")
                        .append("<td>").append(recordService.countRecordsInState(records, RecordState.ASSEND)).append("</td>")
                        .append("<td>").append(recordService.countRecordsInState(records, RecordState.SEND)).append("</td>")
                        .append("</tr>")
                        .append("</table>");

                String email;
                // The company's username is used only when a company exists and defaultEmail is
                // null, empty or has no '@'. For example, defaultEmail "ops" with a company
                // present sends to the company username. When the company is null, defaultEmail is
                // used as it stands.
                if (loginService.company() != null && (defaultEmail==null || defaultEmail.isEmpty() || !defaultEmail.contains("@"))) {
                    email = loginService.company().getUsername();
                } else {
                    email = defaultEmail;
                }
                //Send mail
                emailService.sendHtmlMessage(email, "End of shift " + GenericUtil.dateTimeStampFormatted(), htmlEmail.toString());
            } catch (MessagingException e) {
                // Only MessagingException is caught here. Any other exception thrown while
                // building or sending the email leaves this method and reaches the scheduler.
                log.error("Couldn't send automated email");
                log.error(e.getMessage());
            }
        }
    }
}
