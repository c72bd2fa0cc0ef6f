/*
 * Picks one of two login back ends, scan credentials or email-based epsilon login, clears the
 * other back end's stored login first, and on success stores one Company row holding the encrypted
 * account name. The status calls isTokenValid and companySelected check the epsilon response
 * before the scan request, so the epsilon side wins if both exist. company() reads the stored row
 * back decrypted, and deleteCompanies() clears every store and may send a notice email.
 */
package gr.solsator.bookingservice.services;

import gr.solsator.bookingservice.models.Company;
import gr.solsator.bookingservice.models.CompanyLoginRequest;
import gr.solsator.bookingservice.models.ScanLoginRequest;
import gr.solsator.bookingservice.repositories.CompanyRepository;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.mail.MessagingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class LoginService {

    @Autowired
    CompanyRepository companyRepository;


    @Autowired
    RestTemplate restTemplate;

    @Autowired
    EncryptionService encryptionService;

    @Autowired
    CompanyLoginResponseService companyLoginResponseService;

    Logger log = LoggerFactory.getLogger(LoginService.class);

    @Autowired
    EpsilonLoginService epsilonLoginService;

    @Autowired
    ScanLoginService scanLoginService;

    @Autowired
    EmailService emailService;

    @Value("${default.email}")
    String defaultEmail;

    /**
     * makes the login action
     * @param scanLoginRequest scan credentials
     * @param companyLoginRequest request object for the epsilon login
     * @return true or false according to the action
     */
    public Boolean doLogin(ScanLoginRequest scanLoginRequest,CompanyLoginRequest companyLoginRequest){
        // Scan credentials take priority: a non-blank username means the epsilon request is
        // ignored even when it is filled in too.
        if(scanLoginRequest != null && scanLoginRequest.getUsername() != null && !scanLoginRequest.getUsername().trim().isEmpty()){
            try {
                // A failure while clearing the epsilon login is printed and ignored so the scan
                // attempt still runs.
                epsilonLoginService.deleteCompanies();
            }catch (Exception e){
                e.printStackTrace();
            }
            log.info("Trying to login with scan credentials");
            // saveCompany hands back the back end's result unchanged, so a null from the scan
            // login passes through to the caller.
            return saveCompany(scanLoginRequest.getUsername(), scanLoginService.doLogin(scanLoginRequest));
        }else if(companyLoginRequest!= null && companyLoginRequest.getEmail() != null && !companyLoginRequest.getEmail().trim().isEmpty()){
            try {
                scanLoginService.deleteLogin();
            }catch (Exception e){
                e.printStackTrace();
            }
            log.info("Trying to login with epsilon");
            return saveCompany(companyLoginRequest.getEmail(), epsilonLoginService.doLogin(companyLoginRequest));
        }
        // Reached when neither request carries a non-blank username or email; nothing is cleared
        // in that case.
        return false;
    }

    /**
     * keeps the account name of a successful login, read by company()
     */
    private Boolean saveCompany(String username, Boolean loggedIn) {
        // Boolean.TRUE.equals treats null like false, so no row is written and no unboxing error
        // occurs.
        if (Boolean.TRUE.equals(loggedIn)) {
            Company company = new Company();
            // Every successful login writes id 1, so the repository always sees the same Company
            // identity rather than a new one per login.
            company.setId(1L);
            company.setUsername(encryptionService.encrypt(username));
            companyRepository.save(company);
        }
        return loggedIn;
    }

    /**
     * checks if the token of the active login is valid
     * @return true or false
     */
    public Boolean isTokenValid(){
        // The epsilon response is checked first, in the same order as companySelected.
        if(epsilonLoginService.companyLoginResponse() != null){
            return epsilonLoginService.isTokenValid();
        }else if(scanLoginService.scanLoginRequest() != null){
            return scanLoginService.isTokenValid();
        }else{
            return false;
        }
    }

    /**
     * defines the api type
     * @return 1, 2 or -1 if none is selected
     */
    public Integer companySelected(){
        // 1 means epsilon and 2 means scan, in the same priority as isTokenValid.
        if(epsilonLoginService.companyLoginResponse() != null){
            return 1;
        }else if(scanLoginService.scanLoginRequest() != null){
            return 2;
        }else{
            return -1;
        }
    }

    public ScanLoginRequest scanLoginRequest(){
        return scanLoginService.scanLoginRequest();
    }

    /**
     * returns the available company
     * @return Company object
     */
    public Company company(){
        // findAll yields an Iterable, so it is collected into a list to reach the last element.
        List<Company> companyList = StreamSupport.stream(companyRepository.findAll().spliterator(),false).collect(Collectors.toList());
        if(!companyList.isEmpty()){
            // Normally only the id-1 row exists; if there are several, the last one returned is
            // used.
            Company company = companyList.get(companyList.size()-1);
            // Decrypted values are set on the returned entity only and are not saved back.
            company.setUsername(encryptionService.decrypt(company.getUsername()));
            company.setToken(encryptionService.decrypt(company.getToken()));
            return company;
        }
        return null;
    }

    /**
     * delete all credentials from db
     * @return true or false according to the action
     */
    public Boolean deleteCompanies(){
        // Each delete is guarded on its own so an empty store in one step does not skip the rest;
        // any other exception still propagates.
        try {
            companyLoginResponseService.deleteCompanyLoginResponse();
        }catch (EmptyResultDataAccessException ignored){}
        try {
            scanLoginService.deleteLogin();
        }catch (EmptyResultDataAccessException ignored){}
        try{
            epsilonLoginService.deleteCompanies();
        }catch (EmptyResultDataAccessException ignored){}
        log.warn("Account deleted");
        // An email is attempted only when the configured address is non-empty and contains "@".
        if(defaultEmail != null && !defaultEmail.isEmpty() && defaultEmail.contains("@")) {
            try {
                // The subject is a fixed prefix followed by the current time formatted as
                // dd/MM/yyyy HH:mm:ss.
                emailService.sendHtmlMessage(defaultEmail, "TimeConnector Ειδοποίηση " +new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()), "<body>\n" +
                    "    <div style=\"font-family: Arial, sans-serif; padding: 20px;\">\n" +
                    "        <h2 style=\"color: #004080;\">Ενημέρωση Αποσύνδεσης Λογαριασμού</h2>\n" +
                    "        <p>Αυτό είναι ένα ενημερωτικό email από την εφαρμογή TimeConnector σχετικά με την αποσύνδεση του λογαριασμού σας.\n" +
                    "\n" +
                    "Παρακαλώ για τις ενέργειες σας για την επαναφορά τις σωστής λειτουργίας.</p>\n" +
                    "</body>");
            } catch (MessagingException e) {
                // A send failure is only logged; the deletion result is unaffected.
                log.warn("Could not send email for account deletion");
            }
        }
        // Always true once reached; failures other than empty results end the method with an
        // exception instead.
        return true;
    }
}
