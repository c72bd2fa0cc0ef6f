/*
 * Builds raw HTML strings for the sidebar menu and for flash messages in Spring MVC views.
 * manipulateMenu assembles two foldable link groups through addFoldableElement. It then adds plain
 * entries through addMenuElement: which account is connected (chosen by
 * loginService.companySelected), an upgrade warning and an update notice. The HTML goes into the
 * model under "authMenu", with an empty "adminMenu". The buttonView argument selects what is
 * marked active. Foldable groups match it as a substring of each link's HTML, while plain entries
 * match it only by exact equality with their label. manipulateMessage builds a success or failure
 * line that survives one redirect.
 */
package gr.solsator.bookingservice.services;

import gr.solsator.bookingservice.enums.MessageOperation;
import gr.solsator.bookingservice.models.AccountLoginSubscription;
import gr.solsator.bookingservice.models.ScanLoginRequest;
import gr.solsator.bookingservice.schedulers.UpdateScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.ui.Model;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;
import org.springframework.web.util.HtmlUtils;

@Service
public class ViewService {

    @Autowired
    AccountLoginSubscriptionService accountLoginSubscriptionService;
    @Autowired
    LoginService loginService;
    @Autowired
    UpdateScheduler updateScheduler;

    /**
     * Example: buttonView "/clocks" is contained in the Τερματικά link, so that link is marked
     * active and the Ρυθμίσεις group renders expanded, while the Ταμπλό group stays collapsed.
     */
    public void manipulateMenu(Model model, String buttonView) {
        HashMap<String, String> menus = new HashMap<>();
        StringBuilder menu = new StringBuilder();
        List<String> dashboardMenu = new ArrayList<>();

        dashboardMenu.add("<a class=\"collapse-item\" href=\"/\">Όλες οι κινήσεις</a>");
        dashboardMenu.add("<a class=\"collapse-item\" href=\"/records/today\">Σημερινές κινήσεις</a>");

        menu.append(addFoldableElement("Επιλογή", "Ταμπλό", buttonView, dashboardMenu));

        List<String> settingsMenu = new ArrayList<>();

        settingsMenu.add("<a class=\"collapse-item\" href=\"/clocks\">Τερματικά</a>");
        settingsMenu.add("<a class=\"collapse-item\" href=\"/accountlogin\">Λογαριασμός</a>");
        settingsMenu.add("<a class=\"collapse-item\" href=\"/emails\">e-Mail</a>");
        settingsMenu.add("<a class=\"collapse-item\" href=\"/users\">Χρήστες</a>");
        settingsMenu.add("<a class=\"collapse-item\" href=\"/logs\">Logs</a>");

        menu.append(addFoldableElement("Ρυθμίσεις", "Ρυθμίσεις", buttonView, settingsMenu));

        // companySelected 1 shows the Smart Ergani account name, and 2 shows the Epsilon HR
        // username. Any other value, or a missing account or login, leaves this null and produces
        // the "not connected" entry. Names are HTML-escaped because they are inserted into raw
        // markup.
        String signedInWith = null;
        AccountLoginSubscription accountLoginSubscription = accountLoginSubscriptionService.selectedAccount();
        if(loginService.companySelected() == 1) {
            if (accountLoginSubscription != null && accountLoginSubscription.getName() != null) {
                signedInWith = "Smart Ergani API<br/>με λογαριασμό:<br/>" + HtmlUtils.htmlEscape(accountLoginSubscription.getName());
            }
        } else if (loginService.companySelected() == 2) {
            ScanLoginRequest scanLoginRequest = loginService.scanLoginRequest();
            if (scanLoginRequest != null) {
                // String.valueOf turns a null username into the text "null", so htmlEscape always
                // receives a non-null argument.
                signedInWith = "Epsilon HR API<br/>με λογαριασμό:<br/>" + HtmlUtils.htmlEscape(String.valueOf(scanLoginRequest.getUsername()));
            }
        }

        if(signedInWith != null) {
            // The label doubles as buttonName, so this entry is marked active only if buttonView
            // equals the whole label. hasIcon false gives it the sign-in icon.
            menu.append(addMenuElement(buttonView, "<center><b>Έχετε συνδεθεί στο:<br/>" + signedInWith + "</b></center>", "/accountlogin", false));
        } else {
            menu.append(addMenuElement(buttonView, "<center><b>Δεν έχετε συνδεθεί<br/>με κάποιο λογαριασμό</b></center>", "/accountlogin", false));
        }

        // Shown only when the flag is explicitly false. A null flag or a missing account skips the
        // warning. Inside this branch the flag is false, so the conditional always inserts the
        // warning image and text.
        if(accountLoginSubscription != null && accountLoginSubscription.getIsConnectedWithEpsilon() != null && !accountLoginSubscription.getIsConnectedWithEpsilon()) {
            menu.append(addMenuElement(buttonView, "<div id='online-ergani'><center>" + (accountLoginSubscription.getIsConnectedWithEpsilon() ? "" : "<img src='/img/warningTriangle.png' width='64px'/><br/>Αυτή τη στιγμή πραγματοποιείται προγραμματισμένη αναβάθμιση.<br/>Η εφαρμογή θα είναι και πάλι διαθέσιμη το συντομότερο δυνατόν.") + "</center></div>", "/", false));
        }

        if(updateScheduler.isUpdateAvailable()) {
            menu.append(addMenuElement(buttonView, "<center><b>Υπάρχει διαθέσιμη ενημέρωση</b></center>", "/update", false));
        }

        // Nothing is appended to adminMenu, so the "adminMenu" attribute is an empty string.
        StringBuilder adminMenu = new StringBuilder();

        menus.put( "authMenu", menu.toString());
        menus.put( "adminMenu", adminMenu.toString());

        menus.forEach((s, element) -> {
            model.addAttribute(s, element);
        });
    }

    /**
     * Produces a bold line of a like or dislike icon, the operation text, the message and the
     * Greek word for "successfully" or "unsuccessfully". A flash attribute is kept only until the
     * next request, typically the target of a redirect.
     */
    public void manipulateMessage(MessageOperation messageOperation, String message, boolean isSuccess, RedirectAttributes redirectAttributes) {
        StringBuilder stringBuilder = new StringBuilder();
        if(isSuccess) {
            stringBuilder.append("<img src='/img/like.png' width='20px'/> ");
        } else {
            stringBuilder.append("<img src='/img/dislike.png' width='20px'/> ");
        }
        stringBuilder.append("<b>").append(messageOperation.toString()).append(" ").append(message).append(" ");
        if (isSuccess) {
            stringBuilder.append(" επιτυχώς.");
        } else {
            stringBuilder.append(" ανεπιτυχώς.");
        }
        stringBuilder.append("</b>");
        redirectAttributes.addFlashAttribute("message", stringBuilder.toString());
    }

    /**
     * The item gets the "active" class only when buttonView equals buttonName exactly. The icon
     * comes from manipulateImageByButtonName when hasIcon is true, otherwise it is fa-sign-in.
     * Every item is followed by a sidebar divider.
     */
    private String addMenuElement(String buttonView, String buttonName, String url, Boolean hasIcon) {
        StringBuilder stringBuilder = new StringBuilder();
        if(buttonView.equals(buttonName)) {
            stringBuilder.append("<li class=\"nav-item active\">");
        } else {
            stringBuilder.append("<li class=\"nav-item\">");
        }
            stringBuilder.append("<a class=\"nav-link\" href=\"" + url + "\"><i class=\"fas fa-fw ");
            if(hasIcon) {
                stringBuilder.append("fa-" + manipulateImageByButtonName(buttonName) + "\"");
            } else {
                stringBuilder.append("fa-sign-in\"");
            }
            stringBuilder.append("></i>");
            stringBuilder.append("<span>" + buttonName + "</span></a>");
        stringBuilder.append("</li>");
        stringBuilder.append("<hr class=\"sidebar-divider\"/>");
        return stringBuilder.toString();
    }

    /**
     * Maps a menu label to a Font Awesome icon suffix. An unknown label returns "", which leaves a
     * bare "fa-" class.
     */
    private String manipulateImageByButtonName(String buttonName) {
        switch (buttonName) {
            case "Τερματικά": {
                return "tachometer-alt";
            }
            case "Χρήστες": {
                return "user-alt";
            }
            case "Λογαριασμός": {
                return "id-card-alt";
            }
            case "e-Mail": {
                return "mail-bulk";
            }
            default: return "";
        }
    }

    /**
     * A link whose HTML contains selectedItem is marked active. That also makes the whole group
     * active and expanded: aria-expanded is true, the body becomes "collapse show", and the toggle
     * loses " collapse". Several links can match and all are marked. The collapse id is built from
     * buttonTitle, e.g. "collapseΡυθμίσεις".
     */
    private String addFoldableElement(String buttonTitle, String elementTitle, String selectedItem, List<String> elements) {
        StringBuilder menuElements = new StringBuilder();
        List<String> authMenu = elements;
        String hasActiveElement = "";
        String collapsed = " collapse";
        String collapseShow = "";
        boolean areaExpanded = false;
        String collapseId = "collapse" + buttonTitle;
        for (int i = 0; i < authMenu.size(); i++) {
            if (authMenu.get(i).contains(selectedItem)) {
                // Each link has a single class attribute, so `<a class="collapse-item"
                // href="/clocks">` becomes `<a class="active collapse-item" href="/clocks">`.
                menuElements.append(authMenu.get(i).replace("class=\"", "class=\"active "));
                hasActiveElement = " active";
                collapsed = "";
                areaExpanded = true;
                collapseShow = " show";
            } else {
                menuElements.append(authMenu.get(i));
            }
        }
        // data-parent ties the group to the #accordionSidebar container, so in Bootstrap's
        // collapse opening this group closes any other open group there.
        String htmlCode = "<li class=\"nav-item" + hasActiveElement + "\">\n" +
                "    <a class=\"nav-link" + collapsed + "\" href=\"#\" data-toggle=\"collapse\" data-target=\"#" + collapseId + "\"\n" +
                "       aria-expanded=\"" + areaExpanded + "\" aria-controls=\"" + collapseId + "\">\n" +
                "        <i class=\"fas fa-fw fa-folder\"></i>\n" +
                "        <span>" + buttonTitle + "</span>\n" +
                "    </a>\n" +
                "    <div id=\"" + collapseId + "\" class=\"collapse" + collapseShow + "\" aria-labelledby=\"headingPages\" data-parent=\"#accordionSidebar\">\n" +
                "        <div class=\"bg-white py-2 collapse-inner rounded\">\n" +
                "            <h6 class=\"collapse-header\">" + elementTitle + "</h6>\n" +
                menuElements.toString() +
                "        </div>\n" +
                "    </div>\n" +
                "</li>\n" +
                "<hr class=\"sidebar-divider\"/>";
        return htmlCode;
    }
}
