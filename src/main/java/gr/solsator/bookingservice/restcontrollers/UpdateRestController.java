/*
 * Exposes a GET endpoint that reports whether the update scheduler is idle, answering HTTP 200
 * when no update is in progress and status 418 while one is running.
 */
package gr.solsator.bookingservice.restcontrollers;

import gr.solsator.bookingservice.schedulers.UpdateScheduler;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class UpdateRestController {

    @Autowired
    UpdateScheduler updateScheduler;

    @GetMapping("/update/completed")
    public ResponseEntity updateCompleted() throws IOException {
        // The scheduler's flag is read on each request and nothing is cached, so a caller can
        // repeat the request until it gets 200.
        if(!updateScheduler.isUpdateInProgress()){
            return ResponseEntity.ok().build();
        }else return ResponseEntity.status(HttpStatus.I_AM_A_TEAPOT).build();
    }
}
