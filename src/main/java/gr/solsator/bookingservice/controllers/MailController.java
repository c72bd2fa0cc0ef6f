/*
 * Manages mail accounts. The GET handler lists the accounts and adds an empty MailAccount for the
 * add form. The POST handlers add, delete or select an account, or send a test email. Each one
 * reports a boolean outcome through ViewService.manipulateMessage and redirects to /emails.
 */
package gr.solsator.bookingservice.controllers;

import gr.solsator.bookingservice.enums.MessageOperation;
import gr.solsator.bookingservice.models.MailAccount;
import gr.solsator.bookingservice.services.EmailService;
import gr.solsator.bookingservice.services.MailAccountService;
import gr.solsator.bookingservice.services.ViewService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
public class MailController {

    @Autowired
    MailAccountService mailAccountService;

    @Autowired
    ViewService viewService;

    @Autowired
    EmailService emailService;

    @GetMapping({"/emails"})
    public String emails(Model model ){
        model.addAttribute("newemail",new MailAccount());
        model.addAttribute("mails" , mailAccountService.mailAccountList());
        viewService.manipulateMenu(model, "e-Mail");
        return "mails";
    }

    @PostMapping("/emails/{email}/delete")
    public String deleteEmail(@PathVariable("email") String email, RedirectAttributes redirectAttributes){

        // The path value serves both as the label in the message and as the key of the account to
        // delete.
        viewService.manipulateMessage(MessageOperation.DELETE,email,mailAccountService.deleteByMail(email), redirectAttributes);

        return "redirect:/" + "emails" ;
    }

    @PostMapping("/emails/{email}/select")
    public String selectEmail(@PathVariable("email") String email, RedirectAttributes redirectAttributes){

        viewService.manipulateMessage(MessageOperation.UPDATE,email,mailAccountService.selectMail(email), redirectAttributes);

        return "redirect:/" + "emails" ;
    }

    @PostMapping({"/emails"})
    public String addEmail(@ModelAttribute("newemail") MailAccount mailAccount, RedirectAttributes redirectAttributes){

        // The only validation is that "@" appears. An address without it never reaches the service
        // and is reported as a failed create.
        if (mailAccount.getEmail().contains("@")) {
            // The trim runs after the "@" check, so surrounding spaces don't affect the check but
            // are removed before the address is saved.
            mailAccount.setEmail(mailAccount.getEmail().trim());
            viewService.manipulateMessage(MessageOperation.CREATE, mailAccount.getEmail(), mailAccountService.saveMailAccount(mailAccount), redirectAttributes);
        }else {
            viewService.manipulateMessage(MessageOperation.CREATE, mailAccount.getEmail(),false, redirectAttributes);
        }
        return "redirect:/" + "emails" ;
    }

    @PostMapping({"/emails/test"})
    public String testEmail(@RequestParam("email")String email, RedirectAttributes redirectAttributes){
        try {
            // Sends a fixed subject and body to the trimmed address, and the returned boolean
            // picks the message. A NullPointerException becomes a failure message; other
            // exceptions propagate.
            viewService.manipulateMessage(MessageOperation.UPDATE, email.trim(), emailService.sendSimpleMessage(email.trim(), "TimeConnector Test Email", "This is automated email."), redirectAttributes);
        } catch (NullPointerException e){
            viewService.manipulateMessage(MessageOperation.UPDATE, email.trim(), false, redirectAttributes);
        }
        return "redirect:/" + "emails" ;
    }
}
