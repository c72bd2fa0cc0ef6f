/*
 * Serves the login page: a GET to /login returns the logical view name "loginpage", which Spring
 * MVC resolves to a template.
 */
package gr.solsator.bookingservice.controllers;

import gr.solsator.bookingservice.repositories.UserRepository;
import gr.solsator.bookingservice.services.EmailService;
import gr.solsator.bookingservice.services.EncryptionService;
import gr.solsator.bookingservice.services.LoginService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;

@Controller
public class LoginController {

    /**
     * Logger bound to this controller's class, so its messages carry that class as their category.
     */
    Logger log = LoggerFactory.getLogger(LoginController.class);

    @Autowired
    LoginService loginService;

    @Autowired
    EmailService emailService;

    @Autowired
    EncryptionService encryptionService;

    @Autowired
    PasswordEncoder passwordEncoder;

    @Autowired
    UserRepository userRepository;

    @GetMapping("/login")
    public String loginPage(Model model) {

        // The returned string is a view name, not a response body, because the class is a
        // @Controller rather than a @RestController.
        return "loginpage";
    }

}
