/*
 * Serves the user-management page: the GET handler lists all users and supplies an empty User for
 * the add form, while the POST handlers create or delete a user. Each POST hands the service
 * result to ViewService for a flash message and redirects back to the list.
 */
package gr.solsator.bookingservice.controllers;

import gr.solsator.bookingservice.enums.MessageOperation;
import gr.solsator.bookingservice.models.User;
import gr.solsator.bookingservice.services.UserDetailService;
import gr.solsator.bookingservice.services.ViewService;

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
public class UsersController {
    
    @Autowired
    ViewService viewService;
    
    @Autowired
    UserDetailService userDetailService;
    
    @Autowired
    PasswordEncoder passwordEncoder;

    @GetMapping("/users")
    public String users(Model model) {
        viewService.manipulateMenu(model, "Χρήστες");
        model.addAttribute("users", userDetailService.findAllUsers());
        // The empty User backs the "newuser" form, whose fields bind back through the matching
        // @ModelAttribute name in addUsers.
        model.addAttribute("newuser", new User());
        return "users";
    }

    @PostMapping("/users")
    public String addUsers(Model model, @ModelAttribute("newuser") User user, RedirectAttributes redirectAttributes) {
        // The submitted password is replaced by its encoded form before createUser is called, so
        // the plain value is never passed to the service.
        user.setPassword(passwordEncoder.encode(user.getPassword()));
        // The result of createUser is passed straight in, so it decides which message is shown
        // after the redirect.
        viewService.manipulateMessage(MessageOperation.CREATE, "χρήστη: " + user.getUsername(), userDetailService.createUser(user), redirectAttributes);
        return "redirect:/users";
    }
    
    @PostMapping("/users/{id}/delete")
    public String deleteUser(Model model, @PathVariable(name = "id") Long id, RedirectAttributes redirectAttributes) {
        viewService.manipulateMessage(MessageOperation.DELETE, "χρήστη", userDetailService.deleteUser(id), redirectAttributes);
        // Redirecting after the POST means refreshing the page repeats the GET, not the delete.
        return "redirect:/users";
    }
}
