/*
 * GET /update sets the update scheduler's in-progress flag, calls its updateCheck and then renders
 * the "loading" view. The scheduler is the only collaborator it uses; the view and notification
 * services are injected but not called here.
 */
package gr.solsator.bookingservice.controllers;

import gr.solsator.bookingservice.schedulers.UpdateScheduler;
import gr.solsator.bookingservice.services.NotificationService;
import gr.solsator.bookingservice.services.ViewService;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;

@Controller
public class UpdateController {

    @Autowired
    UpdateScheduler updateScheduler;

    @Autowired
    ViewService viewService;

    @Autowired
    NotificationService notificationService;

    Logger log = LoggerFactory.getLogger(UpdateController.class);

    @GetMapping({"/update"})
    public String updateNow() throws IOException {

        // The flag is set before updateCheck is called. An IOException from updateCheck propagates
        // out of the handler, so "loading" is not returned in that case.
        updateScheduler.setIsUpdateInProgress(true);
        updateScheduler.updateCheck();

        return "loading";
    }
}
