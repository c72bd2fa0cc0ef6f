/*
 * Sends every entry of the configured logging folder as a separate email attachment to a fixed
 * support address, and reads back the main spring.log as lines. The send runs on another thread
 * through Spring's @Async and reports through a CompletableFuture whether every message went out.
 * All messages in one run share a random id and the current user's name from LoginService in their
 * subject.
 */
package gr.solsator.bookingservice.services;

import gr.solsator.bookingservice.utils.DateUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import javax.mail.MessagingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class LogsService {

    @Autowired
    EmailService emailService;

    Logger log = LoggerFactory.getLogger(LogsService.class);

    @Value("${logging.file.path}")
    String logsPathFolder;

    @Autowired
    LoginService loginService;

    /**
     * sends each file of the log folder to the assistant by email
     */
    @Async
    public CompletableFuture<Boolean> sendLogsToAssistant(){
        // Returns false when logging.file.path is unset or is not a directory. A folder with no
        // files returns true, because the loop never clears the flag.
        if(logsPathFolder !=null){
            File logFiles = new File(logsPathFolder);
            boolean allFilesSent = true;
            if(logFiles.isDirectory()){
                // One id per call lets the separate messages of a run be matched; stripping the
                // dashes leaves 32 hex characters.
                String idOfLogs = UUID.randomUUID().toString().replace("-", "");
                File[] files = logFiles.listFiles();
                for(File logFile : files){
                    try {
                        emailService.sendHtmlMessageWithAttachment("logs.assistant@mail.example","Logs date:"+ DateUtil.timeStamp()+" user:"+loginService.company().getUsername()+" ticketId:"+idOfLogs, "", logFile.getAbsolutePath());
                        log.info("File "+logFile.getName()+" successfully sent to assistant");
                    } catch (MessagingException e) {
                        log.error("Error with file "+logFile.getName()+"\n"+e.getMessage());
                        // A failed file is logged and the loop moves on to the rest, so one
                        // failure makes the result false without stopping later sends.
                        allFilesSent = false;
                    }
                }
                return CompletableFuture.completedFuture(allFilesSent);
            }
        }
        return CompletableFuture.completedFuture(false);
    }

    /**
     * reads the lines of the log file
     */
    public List<String> logs() throws IOException {
        // Reads only spring.log inside the folder, and returns null rather than an empty list when
        // that file is absent.
        File logFile = new File(logsPathFolder + File.separator+"spring.log");
        if(logFile.exists()){
            return Files.readAllLines(logFile.toPath());
        }
        return null;
    }

}
