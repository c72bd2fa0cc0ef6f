/*
 * Serves the application log. The page shows the log contents and the absolute path of spring.log
 * under the configured logging.file.path. The download endpoint returns the same contents as
 * logs.txt. Both read through LogsService.logs().
 */
package gr.solsator.bookingservice.controllers;

import gr.solsator.bookingservice.services.DownloadService;
import gr.solsator.bookingservice.services.LogsService;
import gr.solsator.bookingservice.services.ViewService;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;

@Controller
public class LogsController {

    @Autowired
    LogsService logsService;

    @Autowired
    ViewService viewService;

    Logger log = LoggerFactory.getLogger(LogsController.class);

    @Value("${logging.file.path}")
    String logPath;

    @Autowired
    DownloadService downloadService;

    @GetMapping("/logs")
    public String logPage(Model model) {
        viewService.manipulateMenu(model, "Logs");
        try {
            model.addAttribute("logs", logsService.logs());
            // The path joins the configured directory with the fixed name spring.log, and
            // getAbsolutePath resolves a relative setting against the process working directory.
            model.addAttribute("loggingFile", new File(logPath + File.separator + "spring.log").getAbsolutePath());
        } catch (Exception e) {
            log.error("Failed to read the log file " + e.getMessage());
            model.addAttribute("message", "Ανεπιτυχής ανάγνωση του αρχείου καταγραφής");
        }

        return "logs";
    }

    @GetMapping("/logs/download")
    public ResponseEntity<ByteArrayResource> downloadLogs() throws IOException {

        // Unlike the page handler, this one does not catch errors, so an IOException or any other
        // exception leaves the handler instead of producing a message.
        return downloadService.downloadTxtFile(logsService.logs(), "logs.txt");
    }
}
