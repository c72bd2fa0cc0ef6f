/*
 * Controller for the terminal (clock) page. The GET handler lists all clocks and adds an empty
 * ClockHw for the add form. The POST handlers save or delete a clock, or queue a command for a
 * terminal, and then redirect to /clocks. Save and delete report the service's boolean result as a
 * flash message through ViewService.
 */
package gr.solsator.bookingservice.controllers;

import gr.solsator.bookingservice.enums.MessageOperation;
import gr.solsator.bookingservice.models.ClockHw;
import gr.solsator.bookingservice.services.ClockService;
import gr.solsator.bookingservice.services.CommandService;
import gr.solsator.bookingservice.services.EmailService;
import gr.solsator.bookingservice.services.ViewService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
public class ClocksController {

    @Autowired
    ClockService clockService;

    @Autowired
    ViewService viewService;

    @Autowired
    EmailService emailService;

    @Autowired
    CommandService commandService;

    Logger log = LoggerFactory.getLogger(ClocksController.class);

    @GetMapping("/clocks")
    public String clocksPage(Model model) {
        viewService.manipulateMenu(model, "Τερματικά");
        model.addAttribute("newclock", new ClockHw());
        model.addAttribute("clocks", clockService.allClocks());
        return "clocks";
    }

    @PostMapping("/clocks")
    public String saveClock(ClockHw clockHw, RedirectAttributes redirectAttributes){
        // Form fields bind straight onto ClockHw; the terminal code and description are added to
        // the message so the user sees which clock was saved or rejected.
        viewService.manipulateMessage(MessageOperation.CREATE," ρολογιού " + clockHw.getTerminalCode() + " " + clockHw.getTerminalDescription(), clockService.saveClock(clockHw), redirectAttributes);
        return "redirect:/" + "clocks";
    }

    @PostMapping("/clocks/{id}/delete")
    public String deleteClock(@PathVariable("id") String id, RedirectAttributes redirectAttributes){

        // The id path segment is passed unchanged as a string; the service's boolean decides
        // between the success and failure message.
        viewService.manipulateMessage(MessageOperation.DELETE," ρολογιού ", clockService.deleteClockById(id), redirectAttributes);

        return "redirect:/" + "clocks";
    }

    @PostMapping("/clocks/{sn}/command/{commandType}")
    public String addCommand(@PathVariable("sn") String sn, @PathVariable("commandType") String commandType ){

        log.info("Command " + commandType + " to " + sn);
        // The serial number and command type go to the service exactly as they appear in the path;
        // this handler sets no flash message, so the redirected page shows nothing about the
        // command's outcome.
        commandService.addCommandToTerminal(sn, commandType);
        return "redirect:/" + "clocks";
    }

}
