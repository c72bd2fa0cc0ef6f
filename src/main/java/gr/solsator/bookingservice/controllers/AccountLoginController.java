/*
 * Spring MVC controller for the account login page. The GET handler fills the model with a random
 * validation code, an empty form object for each of the two login variants, the token state and
 * the subscription list, then renders "accountlogin". The POST handlers for login, logout and
 * subscription selection pass the service's boolean result to ViewService.manipulateMessage as
 * flash attributes and redirect back to /accountlogin, so the outcome is shown on a fresh GET.
 * Most failures are caught and become a model message or a false outcome rather than an error
 * page.
 */
package gr.solsator.bookingservice.controllers;

import gr.solsator.bookingservice.enums.MessageOperation;
import gr.solsator.bookingservice.models.AccountLoginSubscription;
import gr.solsator.bookingservice.models.CompanyLoginRequest;
import gr.solsator.bookingservice.models.ScanLoginRequest;
import gr.solsator.bookingservice.services.AccountLoginSubscriptionService;
import gr.solsator.bookingservice.services.LoginService;
import gr.solsator.bookingservice.services.ViewService;

import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
public class AccountLoginController {

    @Autowired
    LoginService loginService;

    @Autowired
    ViewService viewService;

    @Autowired
    AccountLoginSubscriptionService accountLoginSubscriptionService;

    @Autowired
    PasswordEncoder passwordEncoder;

    Logger log = LoggerFactory.getLogger(AccountLoginController.class);

    @GetMapping({"/accountlogin"})
    public String accountLogin(Model model){

        // nextInt(90000000) returns 0 to 89999999, and adding 10000000 shifts that to 10000000 to
        // 99999999, so the code always has eight digits; a new one is drawn on every page load.
        model.addAttribute("validationCode", new Random().nextInt(90000000) + 10000000);
        model.addAttribute("company", new CompanyLoginRequest());
        model.addAttribute("scanCompany", new ScanLoginRequest());
        try {
            // If the token check throws, only an error message is set and the page still renders,
            // with isTokenValid absent from the model.
            model.addAttribute("isTokenValid" , loginService.isTokenValid());
        } catch (Exception e){
            model.addAttribute("message", "Ανεπιτυχής σύνδεση λογαριασμού");
        }
        try {
            // The list is requested once for the model and again for the null check, the count and
            // the loop below; a null list is still placed in the model but skips the logging.
            model.addAttribute("subscriptions" , accountLoginSubscriptionService.accountLoginSubscriptionList());
            if (accountLoginSubscriptionService.accountLoginSubscriptionList() != null) {
                log.info("Found " + accountLoginSubscriptionService.accountLoginSubscriptionList().size() + " subscriptions");
                for (AccountLoginSubscription accountLoginSubscription : accountLoginSubscriptionService.accountLoginSubscriptionList()) {
                    // Boolean.TRUE.equals treats a null selected flag as not selected instead of
                    // throwing while unboxing.
                    log.info("Found " + (Boolean.TRUE.equals(accountLoginSubscription.getSelected()) ? "selected" : "") + " subscription '" + accountLoginSubscription.getName() + "'");
                }
            }
        } catch (Exception e){
            log.error("Failed to read the subscriptions " + e.getMessage());
            model.addAttribute("message", "Ανεπιτυχής ανάγνωση συνδρομών");
        }
        viewService.manipulateMenu(model, "Λογαριασμός");
        return "accountlogin";
    }

    @PostMapping({"/accountlogin"})
    public String doLogin(Model model, @ModelAttribute("company") CompanyLoginRequest company, @ModelAttribute("scanCompany") ScanLoginRequest scanLoginRequest, RedirectAttributes redirectAttributes){
        try {
            // Both bound form objects go to doLogin, whose boolean picks the success or failure
            // message; any exception is logged and reported as a failure, and the success log line
            // is skipped.
            viewService.manipulateMessage(MessageOperation.UPDATE," λογαριασμού ", loginService.doLogin(scanLoginRequest, company), redirectAttributes);
            log.info("Account logged in");
        } catch (Exception e){
            log.error(e.getMessage());
            viewService.manipulateMessage(MessageOperation.UPDATE," λογαριασμού ", false, redirectAttributes);
        }
        return "redirect:/" + "accountlogin";
    }

    @PostMapping({"/accountlogin/logout"})
    public String doLogout( RedirectAttributes redirectAttributes){

            // There is no try block here, so an exception propagates; a false result from
            // deleteCompanies still shows a failure message, and the warning below is logged
            // either way.
            viewService.manipulateMessage(MessageOperation.UPDATE," αποσύνδεσης λογαριασμού ", loginService.deleteCompanies(), redirectAttributes);
        log.warn("Account logged out");
        return "redirect:/" + "accountlogin";
    }

    @PostMapping({"/accountlogin/select/subscription/{subscriptionid}"})
    public String selectSubscription(RedirectAttributes redirectAttributes, @PathVariable("subscriptionid") String subscriptionId){

        try {
            // Only NullPointerException is turned into a failure message; any other exception
            // propagates out of the handler.
            viewService.manipulateMessage(MessageOperation.UPDATE," συνδρομής ", accountLoginSubscriptionService.activateAccountLoginSubscription(subscriptionId), redirectAttributes);
            log.info("Selected subscription " + subscriptionId);
        } catch (NullPointerException e){
            viewService.manipulateMessage(MessageOperation.UPDATE," συνδρομής ", false, redirectAttributes);
        }
        return "redirect:/" + "accountlogin";
    }
}
