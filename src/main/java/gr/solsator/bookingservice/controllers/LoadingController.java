/*
 * Serves the loading view: a GET to /updateInProgressPage returns the view name "loading" for
 * rendering.
 */
package gr.solsator.bookingservice.controllers;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;

@Controller
public class LoadingController {

    @GetMapping({"/updateInProgressPage"})
    public String updateInProgress(){
        return "loading";
    }
}
