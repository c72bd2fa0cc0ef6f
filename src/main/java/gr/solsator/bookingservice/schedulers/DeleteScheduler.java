/*
 * Runs a cron-timed purge of records older than a configured number of months, but only when the
 * login token is valid and auto delete is enabled. Before deleting, the month count is raised to
 * at least 3, and after RecordService.autoDeleteRecordsOlderThan runs, the number removed is
 * logged as the drop in the total record count.
 */
package gr.solsator.bookingservice.schedulers;

import gr.solsator.bookingservice.services.EmailService;
import gr.solsator.bookingservice.services.FileSaveToDbService;
import gr.solsator.bookingservice.services.LoginService;
import gr.solsator.bookingservice.services.RecordService;
import gr.solsator.bookingservice.services.UploadService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class DeleteScheduler {

    Logger log = LoggerFactory.getLogger(DeleteScheduler.class);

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
    /**
     * Bound from delete.months. The field itself is set to 3 on the first run when it is lower, so
     * later runs see 3 and log the info message instead of the warning.
     */
    @Value("${delete.months}")
    Integer months;
    @Value("${delete.service.enabled}")
    Boolean isAutoDeleteEnabled;

    /**
     * Automated delete of records older than the configured delete.months
     */
    @Scheduled(cron = "0 ${auto.delete.time.minutes} ${auto.delete.time.hours} * * ${auto.delete.days}")
    public void automatedDelete(){
        if (loginService.isTokenValid()) {
            // A null flag counts as disabled, and the run then only logs a warning.
            if (isAutoDeleteEnabled != null && isAutoDeleteEnabled) {
                // Check if months < 3 to force it to 3
                if (months < 3) {
                    log.warn("User has set auto delete for " + months + " months. Auto changed to 3");
                    months = 3;
                } else {
                    log.info("User has set auto delete for " + months + " months");
                }
                // The count is taken from a full load of all records before and after the delete.
                // For example, 1000 before and 940 after logs "Auto deleted 60 records".
                Integer beforeDeleteRecords = recordService.findRecords().size();
                recordService.autoDeleteRecordsOlderThan(months);
                log.info("Auto deleted " + (beforeDeleteRecords - recordService.findRecords().size()) + " records");
            } else {
                log.warn("Auto delete is disabled");
            }
        } else {
            log.error("Token is invalid");
        }
    }
}
