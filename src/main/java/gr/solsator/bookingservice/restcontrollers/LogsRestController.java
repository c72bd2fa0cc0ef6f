/*
 * Exposes one GET endpoint that hands off to LogsService to send logs to the assistant.
 */
package gr.solsator.bookingservice.restcontrollers;

import gr.solsator.bookingservice.services.LogsService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class LogsRestController {

    @Autowired
    LogsService logsService;

    /**
     * Void handler: Spring replies with an empty body unless sendLogsToAssistant throws.
     */
    @GetMapping("/send/logs")
    public void sendLogs(){
        logsService.sendLogsToAssistant();
    }
}
