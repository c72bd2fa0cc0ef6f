package gr.solsator.bookingservice.utils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

@Component
public class GenericUtil {

    public String appVersion() {
        String year = "24";
        String month = "03";
        String day = "00";
        String releaseNum = "05"; // App Release Number

        return year + "." + month + "." + day + "." + releaseNum;
    }

    /**
     * This specific method returns App Version as 2 digits per segment of major.minor.build.revision
     *
     * @return Something like 21061502
     */
    public String getAppVersion() {
        String[] version = appVersion().split("\\.");
        StringBuilder headerVersion = new StringBuilder();
        for (String v : version
        ) {
            int x = Integer.parseInt(v);
            String formatted = String.format("%02d", x);

            headerVersion.append(formatted);
        }

        return headerVersion.toString() ;
    }

    /**
     * Specifies the principal of Authentication
     *
     * @return The username if exists, or 'anonymousUser'
     */
    public String specifyUser () {
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        if (!auth.getName().equals("anonymousUser")) {
            return auth.getName();
        } else {
            return "anonymousUser";
        }
    }

    /**
     * Simple getting message depending on time of day
     *
     * @return Returns a simple greek message for morning, noon, evening, night
     */
    public String welcomeMessage() {
        Calendar c = Calendar.getInstance();
        int timeOfDay = c.get(Calendar.HOUR_OF_DAY);

        if(timeOfDay >= 0 && timeOfDay < 12){
            return "Καλημέρα";
        }else if(timeOfDay >= 12 && timeOfDay < 16){
            return "Καλησπέρα";
        }else if(timeOfDay >= 16 && timeOfDay < 21){
            return "Καλό απόγευμα";
        }else if(timeOfDay >= 21 && timeOfDay < 24){
            return "Καλό βράδυ";
        }
        return "Hello";
    }

    /**
     * Gets the current system timestamp, formatted
     *
     * @return Returns timestamp as "dd/MM/yyyy HH:mm:ss"
     */
    public static String dateTimeStampFormatted() {return LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")); }

}
