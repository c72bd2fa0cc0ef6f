/*
 * Uploads pending attendance records to one of two remote card in/out APIs, picked by the login
 * that loginService reports. uploadToApi loads pending records and dispatches to
 * epsilonUploadProcedure or scanUploadProcedure. Each procedure converts every record into a
 * request DTO and posts it through inOut. It then sorts the response into a RecordState or a
 * failed attempt, saves the record, and emails those that reach the attempt threshold. The
 * EpsilonDTO branch of inOut reads the companyLoginResponse and accountLoginSubscription fields,
 * so epsilonUploadProcedure must load them before any call reaches it.
 */
package gr.solsator.bookingservice.services;

import com.google.gson.Gson;

import gr.solsator.bookingservice.constants.EpsilonUrls;
import gr.solsator.bookingservice.dtos.EpsilonDTO;
import gr.solsator.bookingservice.dtos.InOutResponse;
import gr.solsator.bookingservice.dtos.MessageRequestDTO;
import gr.solsator.bookingservice.dtos.ScanDTO;
import gr.solsator.bookingservice.enums.RecordState;
import gr.solsator.bookingservice.models.AccountLoginSubscription;
import gr.solsator.bookingservice.models.CompanyLoginResponse;
import gr.solsator.bookingservice.models.Record;
import gr.solsator.bookingservice.models.ScanLoginResponse;
import gr.solsator.bookingservice.repositories.CompanyRepository;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

/**
 * Spring singleton, so the three login fields and selectedCompany below are shared by every caller
 * and by every thread of a parallel upload.
 */
@Service
public class UploadService {
    Logger log = LoggerFactory.getLogger(UploadService.class);
    @Autowired
    RestTemplate restTemplate;
    @Autowired
    CompanyRepository companyRepository;
    @Autowired
    LoginService loginService;
    @Autowired
    FailedUploadService failedUploadService;
    /**
     * Attempt count at which a record is added to the failure email; compared by equality, so a
     * record is reported only on the pass where its count equals this value, not on later passes.
     */
    @Value("${failedAttemptsNotify}")
    Integer failedAttempts;
    @Autowired
    RecordService recordService;

    /**
     * When true, records are uploaded concurrently through a parallel stream; defaults to false
     * when the property is absent.
     */
    @Value("${turbo.mode:false}")
    Boolean turboMode;

    @Autowired
    AccountLoginSubscriptionService accountLoginSubscriptionService;
    @Autowired
    CompanyLoginResponseService companyLoginResponseService;
    @Autowired
    NotificationService notificationService;
    @Autowired
    ScanLoginService scanLoginService;

    /**
     * API version and base URL for the ScanDTO endpoint; the base URL is concatenated directly
     * with EpsilonUrls.SCAN_CARD_IN_OUT_URL.
     */
    @Value("${epsilon.hr.api.version}")
    String epsilonHrVersionApi;
    @Value("${epsilon.hr.base.url}")
    String epsilonHrBaseUrl;

    /**
     * Set by epsilonUploadProcedure and read by inOut for the bearer token, tenant header and URL
     * prefix; scanLoginResponse is set by scanUploadProcedure, but inOut fetches its own scan
     * login.
     */
    private AccountLoginSubscription accountLoginSubscription;
    private CompanyLoginResponse companyLoginResponse;
    private ScanLoginResponse scanLoginResponse;


    /**
     * -1 means no login was detected; uploadToApi reassigns it on every run from
     * loginService.companySelected().
     */
    private Integer selectedCompany=-1;

    /**
     * Posts one record as JSON and returns the remote response. HTTP error statuses are caught and
     * turned into a ResponseEntity carrying an InOutResponse with errorCode set, so callers branch
     * on status codes instead of exceptions. Returns null when the argument is neither DTO type or
     * when no scan login exists.
     */
    public ResponseEntity<InOutResponse> inOut(Object object) {
        ResponseEntity<InOutResponse> result = null;
        EpsilonDTO epsilonDTO=null;
        if(object instanceof EpsilonDTO) {
            epsilonDTO = (EpsilonDTO) object;
            // Depends on companyLoginResponse and accountLoginSubscription being loaded beforehand
            // by epsilonUploadProcedure.
            String accessToken = companyLoginResponse.getJwt();
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.valueOf("application/json"));
            headers.set("Authorization", "Bearer " + accessToken);
            headers.set("x-tenant-id", accountLoginSubscription.getAppIdentifier());
            try {
                HttpEntity<String> entity = new HttpEntity<>(new Gson().toJson(epsilonDTO, EpsilonDTO.class), headers);
                // The {prefix} placeholder in the endpoint template is replaced with the
                // subscription's url2 value.
                result = restTemplate.exchange(EpsilonUrls.EPSILON_CARD_IN_OUT_URL.replace("{prefix}", accountLoginSubscription.getUrl2()), HttpMethod.POST, entity, InOutResponse.class);
                log.info(result.getStatusCode().toString() + " " + result.getBody() + " for " + epsilonDTO.toString());
                // 202 is the success status for this endpoint; the connected flag is set to true
                // unless it already is, and the subscription is saved on every 202 even when the
                // flag was unchanged.
                if (result.getStatusCode().value() == 202) {
                    if (accountLoginSubscription != null && accountLoginSubscription.getIsConnectedWithEpsilon()==null || accountLoginSubscription.getIsConnectedWithEpsilon() == false) {
                        accountLoginSubscription.setIsConnectedWithEpsilon(true);
                    }
                    accountLoginSubscriptionService.saveAccountLogin(accountLoginSubscription);
                }
            } catch (HttpStatusCodeException e) {
                log.error("result " + e.toString());

                // Gson returns null for an empty error body, in which case a blank InOutResponse
                // is created so that setErrorCode has an object to act on.
                InOutResponse inOutResponse = Objects.requireNonNullElseGet(new Gson().fromJson(e.getResponseBodyAsString(), InOutResponse.class), InOutResponse::new);
                inOutResponse.setErrorCode(e.getStatusCode().value());
                result = new ResponseEntity<>(inOutResponse, e.getStatusCode());

                // 503 marks the subscription as disconnected and saves it only when the flag was
                // null or true, which avoids a save when it is already false.
                if (e.getStatusCode().value() == 503) {
                    if (accountLoginSubscription != null && accountLoginSubscription.getIsConnectedWithEpsilon()==null || accountLoginSubscription.getIsConnectedWithEpsilon() == true) {
                        accountLoginSubscription.setIsConnectedWithEpsilon(false);
                        accountLoginSubscriptionService.saveAccountLogin(accountLoginSubscription);
                    }
                } else if (e.getStatusCode().value() == 406) {
                    // A 406 still shows the service answered, so the connection flag is set to
                    // true here, as on success.
                    if (accountLoginSubscription != null && accountLoginSubscription.getIsConnectedWithEpsilon()==null || accountLoginSubscription.getIsConnectedWithEpsilon() == false) {
                        accountLoginSubscription.setIsConnectedWithEpsilon(true);
                        accountLoginSubscriptionService.saveAccountLogin(accountLoginSubscription);
                    }
                }
            }
        }else if(object instanceof ScanDTO){
            // The scan login is looked up on each call rather than read from the scanLoginResponse
            // field.
            ScanLoginResponse scanLogin= scanLoginService.scanLoginResponse();
            ScanDTO scanDTO= (ScanDTO) object;
            if(scanLogin!=null){
                try {
                    String jwt= scanLogin.getToken();
                    HttpHeaders headers = new HttpHeaders();
                    headers.setContentType(MediaType.valueOf("application/json"));
                    headers.set("Authorization", "Bearer " + jwt);
                    headers.set("api-version",epsilonHrVersionApi);
                    HttpEntity<String> entity = new HttpEntity<>(new Gson().toJson(scanDTO, ScanDTO.class), headers);
                    // The EpsilonDTO branch authenticates with a tenant header; this one uses an
                    // api-version header instead.
                    result = restTemplate.exchange(epsilonHrBaseUrl+EpsilonUrls.SCAN_CARD_IN_OUT_URL, HttpMethod.POST, entity, InOutResponse.class);
                    log.info(result.getStatusCode().toString() + " " + result.getBody() + " for " + scanDTO.toString());
                    // A 200 response is replaced by a bodiless OK, so callers only see the status,
                    // which is what the scan upload procedure checks.
                    if(result.getStatusCode().value()==200){
                        result=new ResponseEntity<>(HttpStatus.OK);
                        log.info("Success sent "+scanDTO.toString());
                    }
                }catch (HttpStatusCodeException e){
                    log.error("result " + e.toString());
                    InOutResponse inOutResponse = Objects.requireNonNullElseGet(new Gson().fromJson(e.getResponseBodyAsString(), InOutResponse.class), InOutResponse::new);
                    inOutResponse.setErrorCode(e.getStatusCode().value());
                    result = new ResponseEntity<>(inOutResponse, e.getStatusCode());
                    // 503 is only logged; the error response built above is returned unchanged.
                    if(e.getStatusCode().value()==503){
                        log.warn("Failed sent "+e.getStatusCode().value()+ " "+scanDTO.toString());
                    }else if(e.getStatusCode().value()==405){
                        // A 405 is rewritten as 406 with a message equal to the first employee
                        // text the upload procedures test for. It is therefore classified as
                        // NOTFOUNDEMPLOYEE rather than counted as a failed attempt.
                        InOutResponse notAcceptableResponse= new InOutResponse();
                        notAcceptableResponse.setMessage("Ο εργαζόμενος δεν υπάρχει");
                        log.warn("Failed sent "+e.getStatusCode().value()+" "+scanDTO.toString());
                        result= new ResponseEntity<>(notAcceptableResponse,HttpStatus.NOT_ACCEPTABLE);
                    }
                }
            }else{
                // result stays null here; the caller's null check then falls through to its else
                // branch.
                log.error("Not found logged in scan account");
            }
        }
        return result;

    }

    /**
     * Entry point for an upload pass. An empty pending list returns before the login is checked,
     * and a selectedCompany value other than 1 or 2 is a silent no-op.
     */
    public void uploadToApi() {
        List<Record> recordList = recordService.pendingRecords();
        if (recordList.isEmpty()) {
            log.info("Not found pending records");
            return;
        }
        // Value 1 routes to the EpsilonDTO procedure and 2 to the ScanDTO procedure.
        selectedCompany = loginService.companySelected();
        if(selectedCompany==-1){
            log.error("No sign in detected");
            return;
        }
        if(selectedCompany==1){
            log.info("selectedApi = "+selectedCompany );
            epsilonUploadProcedure(recordList);
        }else if(selectedCompany==2){
            log.info("selectedApi = "+selectedCompany);
            scanUploadProcedure(recordList);
        }


    }

    /**
     * Uploads each record as a ScanDTO, treating status 200 as success. Aborts without touching
     * any record when there is no scan login or loginService reports an invalid token.
     */
    private void scanUploadProcedure(List<Record> recordList) {
        log.info("Found " + recordList.size() + " records pending for deploy");
        scanLoginResponse = scanLoginService.scanLoginResponse();
        if(scanLoginResponse==null){
            log.error("Not found selected subscription");
            return;
        }
        if (loginService.isTokenValid()) {
            log.info("Token valid");
            // Synchronized because the parallel branch adds to it from several threads at once.
            List<Record> failedRecords = Collections.synchronizedList(new ArrayList<>());
            // Records store their time as yyMMddHHmm. The code appends "00" seconds so the twelve
            // digits match this pattern. LocalDateTime.toString then drops zero seconds, so the
            // DTO receives an ISO value in the form yyyy-MM-ddTHH:mm.
            DateTimeFormatter pattern = DateTimeFormatter.ofPattern("yyMMddHHmmss");
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            // Both branches apply the same per-record rules; only the iteration differs. The
            // parallel one leaves from a lambda with return where the loop uses continue.
            if (turboMode) {
                // DTO, response and failure flag are declared inside the lambda so each thread has
                // its own; recordService.updateRecord and inOut are then called concurrently.
                recordList.parallelStream().forEach((record) -> {
                    ScanDTO scanDtoLocal = new ScanDTO();
                    ResponseEntity<InOutResponse> localResponse=null;
                    boolean localFailedToUpload=false;
                    try {
                        scanDtoLocal.setCard(record.getCardNumber());
                        scanDtoLocal.setDt(String.valueOf(LocalDateTime.parse(record.getDate()+"00", pattern)));
                        scanDtoLocal.setInout(record.getInOut());
                        scanDtoLocal.setTerminal(record.getTerminalCode());
                    }catch (DateTimeParseException e){
                        // A record whose date cannot be parsed is only logged. It is neither
                        // saved, counted as an attempt nor added to failedRecords.
                        log.error(record.getRaw() +" couldn't upload" );
                        return;
                    }
                    try {
                        localResponse=inOut(scanDtoLocal);
                        // Success marks the record SEND; any other response is sorted by status
                        // and message below.
                        if (localResponse != null && localResponse.getStatusCode().value() == 200) {
                            record.setRecordState(RecordState.SEND);
                        } else {
                            if (localResponse.getStatusCode().value() == 406) {
                                // Messages are compared by exact string equality, so a variant
                                // wording from the server falls into the failed-attempt branch.
                                if (localResponse.getBody().getMessage().equals("Το τερματικό δεν υπάρχει")) {
                                    record.setRecordState(RecordState.NOTFOUNDTERMINAL);
                                } else if (localResponse.getBody().getMessage().equals("Ο εργαζόμενος δεν υπάρχει")
                                        ||localResponse.getBody().getMessage().equals("Ο εργαζόμενος δεν έχει ενεργή ψηφιακή κάρτα εργασίας")
                                        || localResponse.getBody().getMessage().equals("Υπάρχουν πολλοί εργαζόμενοι με την κάρτα")
                                        || localResponse.getBody().getMessage().equals("Ο εργαζόμενος δεν είναι ενεργός")
                                        || localResponse.getBody().getMessage().equals("Ο εργαζόμενος δεν έχει ενεργή ψηφιακή κάρτα εργασίας")) {
                                    // Employee-related rejections are final states that do not
                                    // increase the attempt count.
                                    record.setRecordState(RecordState.NOTFOUNDEMPLOYEE);
                                } else {
                                    // A 406 with an unrecognised message counts as a failed
                                    // attempt.
                                    localFailedToUpload = true;
                                }
                            } else {
                                localFailedToUpload = true;
                                assert localResponse != null;
                                log.error(localResponse.getStatusCodeValue() + " " + localResponse.getBody());
                            }
                        }


                        // The sent date is stamped on every outcome that returns without throwing,
                        // including failed attempts, in yyyy-MM-dd HH:mm:ss form.
                        record.setSentDate(formatter.format(LocalDateTime.now()));
                    } catch (Exception e) {
                        log.error(e.getMessage());
                        localFailedToUpload = true;
                    }
                    // Only failed attempts increase the counter; SEND, NOTFOUNDTERMINAL and
                    // NOTFOUNDEMPLOYEE leave it unchanged.
                    if (localFailedToUpload == true) {
                        record.increaseSendAttempts();
                    }
                    // The record is saved once per pass whatever the outcome, after its state and
                    // counter are updated.
                    recordService.updateRecord(record);

                    // Records still not SEND and not NOTFOUNDEMPLOYEE are collected once their
                    // attempt count equals failedAttempts. For example, with a threshold of 3, a
                    // record is added on the pass that brings its count to 3.
                    if (record.getRecordState() != RecordState.SEND && record.getRecordState() != RecordState.NOTFOUNDEMPLOYEE&&record.getSendAttempts() == failedAttempts) {
                        log.warn(record.getSendAttempts() + " failed attempts  " + record.getRaw());
                        failedRecords.add(record);
                    }

                });
            } else {
                // Sequential branch with the same field mapping, classification, save and
                // threshold rules as the parallel branch above.
                for (Record record : recordList) {
                    ScanDTO scanDTO = new ScanDTO();
                    ResponseEntity<InOutResponse> response = null;
                    boolean failedToUpload = false;
                    try {
                        scanDTO.setCard(record.getCardNumber());
                        // Same yyMMddHHmm plus "00" seconds conversion as above.
                        scanDTO.setDt(String.valueOf(LocalDateTime.parse(record.getDate()+"00", pattern)));
                        scanDTO.setInout(record.getInOut());
                        scanDTO.setTerminal(record.getTerminalCode());
                    }catch (DateTimeParseException e){
                        log.error(record.getRaw() +" couldn't upload" );
                        continue;
                    }
                    try {
                        response = inOut(scanDTO);
                        // For this endpoint success is 200, matching the bodiless OK that inOut
                        // returns.
                        if (response != null && response.getStatusCode().value() == 200) {
                            record.setRecordState(RecordState.SEND);
                        } else {
                            if (response.getStatusCode().value() == 406) {
                                if (response.getBody().getMessage().equals("Το τερματικό δεν υπάρχει")) {
                                    record.setRecordState(RecordState.NOTFOUNDTERMINAL);
                                } else if (response.getBody().getMessage().equals("Ο εργαζόμενος δεν υπάρχει")
                                        ||response.getBody().getMessage().equals("Ο εργαζόμενος δεν έχει ενεργή ψηφιακή κάρτα εργασίας")
                                        || response.getBody().getMessage().equals("Υπάρχουν πολλοί εργαζόμενοι με την κάρτα")
                                        || response.getBody().getMessage().equals("Ο εργαζόμενος δεν είναι ενεργός")
                                        || response.getBody().getMessage().equals("Ο εργαζόμενος δεν έχει ενεργή ψηφιακή κάρτα εργασίας")) {
                                    record.setRecordState(RecordState.NOTFOUNDEMPLOYEE);
                                } else {
                                    failedToUpload = true;
                                }
                            } else {
                                failedToUpload = true;
                                assert response != null;
                                log.error(response.getStatusCodeValue() + " " + response.getBody());
                            }
                        }
                        // As above, the sent date is set on every outcome that does not throw.
                        record.setSentDate(formatter.format(LocalDateTime.now()));
                    } catch (Exception e) {
                        log.error(e.getMessage());
                        failedToUpload = true;
                    }
                    if (failedToUpload == true) {
                        record.increaseSendAttempts();
                    }
                    recordService.updateRecord(record);
                    // Same threshold rule as the parallel branch.
                    if (record.getRecordState() != RecordState.SEND && record.getRecordState() != RecordState.NOTFOUNDEMPLOYEE && record.getSendAttempts() == failedAttempts) {
                        log.warn(record.getSendAttempts() + " failed attempts  " + record.getRaw());
                        failedRecords.add(record);
                    }
                }
            }
            // Records at the threshold are logged one by one and then sent together in a single
            // email call.
            if (!failedRecords.isEmpty()) {
                log.info("preparing " + failedRecords.size() + " failed records to send via email");
                for (Record record : failedRecords) {
                    log.warn(record.getRaw());
                }
                failedUploadService.sendEmailFailedToUploadRecords(failedRecords);
            }
        } else {
            log.error("Unauthorized to deploy records to host");
        }
    }

    /**
     * Uploads each record as an EpsilonDTO, treating status 202 as success. It loads the company
     * login and the selected subscription into the shared fields that inOut reads, then follows
     * the same classification, save and email steps as scanUploadProcedure.
     */
    private void epsilonUploadProcedure(List<Record> recordList){
        log.info("Found " + recordList.size() + " records pending for deploy");
        // Must come before any inOut call, which reads the JWT from this field.
        companyLoginResponse=companyLoginResponseService.companyLoginResponse();
        // Only the subscription is checked for null before uploading.
        accountLoginSubscription =accountLoginSubscriptionService.selectedAccount();
        if(accountLoginSubscription==null){
            log.error("Not found selected subscription");
            return;
        }
        // Without a valid token no record is sent, updated or counted.
        if (loginService.isTokenValid()) {
            log.info("Token valid");
            List<Record> failedRecords = Collections.synchronizedList(new ArrayList<>());
            DateTimeFormatter pattern = DateTimeFormatter.ofPattern("yyMMddHHmmss");
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            // Same parallel and sequential split as in scanUploadProcedure; the shared login
            // fields are only read by inOut during the stream.
            if (turboMode) {
                recordList.parallelStream().forEach((record) -> {
                    EpsilonDTO epsilonDTOLocal = new EpsilonDTO();
                    ResponseEntity<InOutResponse> localResponse=null;
                    boolean localFailedToUpload=false;
                    try {
                        epsilonDTOLocal.setCard(record.getCardNumber());
                        epsilonDTOLocal.setDt(String.valueOf(LocalDateTime.parse(record.getDate()+"00", pattern)));
                        // The EpsilonDTO takes the in/out flag as an integer, whereas ScanDTO
                        // takes the raw string.
                        epsilonDTOLocal.setIo(Integer.parseInt(record.getInOut()));
                        epsilonDTOLocal.setTerminal(record.getTerminalCode());
                    }catch (DateTimeParseException e){
                        log.error(record.getRaw() +" couldn't upload" );
                        return;
                    }
                    try {
                        localResponse=inOut(epsilonDTOLocal);
                        // 202 is the success code here, matching the check in inOut that marks the
                        // subscription connected.
                        if (localResponse != null && localResponse.getStatusCode().value() == 202) {
                            record.setRecordState(RecordState.SEND);
                        } else {
                            if (localResponse.getStatusCode().value() == 406) {
                                if (localResponse.getBody().getMessage().equals("Το τερματικό δεν υπάρχει")) {
                                    record.setRecordState(RecordState.NOTFOUNDTERMINAL);
                                } else if (localResponse.getBody().getMessage().equals("Ο εργαζόμενος δεν υπάρχει")
                                        ||localResponse.getBody().getMessage().equals("Ο εργαζόμενος δεν έχει ενεργή ψηφιακή κάρτα εργασίας")
                                        || localResponse.getBody().getMessage().equals("Υπάρχουν πολλοί εργαζόμενοι με την κάρτα")
                                        || localResponse.getBody().getMessage().equals("Ο εργαζόμενος δεν είναι ενεργός")
                                        || localResponse.getBody().getMessage().equals("Ο εργαζόμενος δεν έχει ενεργή ψηφιακή κάρτα εργασίας")) {
                                    record.setRecordState(RecordState.NOTFOUNDEMPLOYEE);
                                } else {
                                    localFailedToUpload = true;
                                }
                            } else {
                                localFailedToUpload = true;
                                assert localResponse != null;
                                log.error(localResponse.getStatusCodeValue() + " " + localResponse.getBody());
                            }
                        }


                        // Stamped for every outcome that does not throw, as in the scan procedure.
                        record.setSentDate(formatter.format(LocalDateTime.now()));
                    } catch (Exception e) {
                        log.error(e.getMessage());
                        localFailedToUpload = true;
                    }
                    if (localFailedToUpload == true) {
                        record.increaseSendAttempts();
                    }
                    recordService.updateRecord(record);

                    // Threshold collection identical to the scan procedure.
                    if (record.getRecordState() != RecordState.SEND && record.getRecordState() != RecordState.NOTFOUNDEMPLOYEE&&record.getSendAttempts() == failedAttempts) {
                        log.warn(record.getSendAttempts() + " failed attempts  " + record.getRaw());
                        failedRecords.add(record);
                    }

                });
            } else {
                // Sequential counterpart of the parallel branch, with identical per-record rules.
                for (Record record : recordList) {
                    EpsilonDTO epsilonDTO = new EpsilonDTO();
                    ResponseEntity<InOutResponse> response = null;
                    boolean failedToUpload = false;
                    try {
                        epsilonDTO.setCard(record.getCardNumber());
                        epsilonDTO.setDt(String.valueOf(LocalDateTime.parse(record.getDate()+"00", pattern)));
                        epsilonDTO.setIo(Integer.parseInt(record.getInOut()));
                        epsilonDTO.setTerminal(record.getTerminalCode());
                    }catch (DateTimeParseException e){
                        log.error(record.getRaw() +" couldn't upload" );
                        continue;
                    }
                    try {
                        response = inOut(epsilonDTO);
                        // A 202 marks the record SEND; 406 responses are classified by message
                        // text, and other statuses count as failed attempts.
                        if (response != null && response.getStatusCode().value() == 202) {
                            record.setRecordState(RecordState.SEND);
                        } else {
                            if (response.getStatusCode().value() == 406) {
                                if (response.getBody().getMessage().equals("Το τερματικό δεν υπάρχει")) {
                                    record.setRecordState(RecordState.NOTFOUNDTERMINAL);
                                } else if (response.getBody().getMessage().equals("Ο εργαζόμενος δεν υπάρχει")
                                        ||response.getBody().getMessage().equals("Ο εργαζόμενος δεν έχει ενεργή ψηφιακή κάρτα εργασίας")
                                        || response.getBody().getMessage().equals("Υπάρχουν πολλοί εργαζόμενοι με την κάρτα")
                                        || response.getBody().getMessage().equals("Ο εργαζόμενος δεν είναι ενεργός")
                                        || response.getBody().getMessage().equals("Ο εργαζόμενος δεν έχει ενεργή ψηφιακή κάρτα εργασίας")) {
                                    record.setRecordState(RecordState.NOTFOUNDEMPLOYEE);
                                } else {
                                    failedToUpload = true;
                                }
                            } else {
                                failedToUpload = true;
                                assert response != null;
                                log.error(response.getStatusCodeValue() + " " + response.getBody());
                            }
                        }

                        // Set whether or not the upload succeeded, provided no exception was
                        // thrown.
                        record.setSentDate(formatter.format(LocalDateTime.now()));
                    } catch (Exception e) {
                        log.error(e.getMessage());
                        failedToUpload = true;
                    }
                    if (failedToUpload) {
                        record.increaseSendAttempts();
                    }
                    recordService.updateRecord(record);
                    // Same equality check against failedAttempts, so a record is emailed once, on
                    // the pass that reaches the threshold.
                    if (record.getRecordState() != RecordState.SEND && record.getRecordState() != RecordState.NOTFOUNDEMPLOYEE&&record.getSendAttempts() == failedAttempts) {
                        log.warn(record.getSendAttempts() + " failed attempts  " + record.getRaw());
                        failedRecords.add(record);
                    }
                }
            }
            // All collected failures go out in one email after the whole list has been processed.
            if (!failedRecords.isEmpty()) {
                log.info("preparing " + failedRecords.size() + " failed records to send via email");
                for (Record record : failedRecords) {
                    log.warn(record.getRaw());
                }
                failedUploadService.sendEmailFailedToUploadRecords(failedRecords);
            }
        } else {
            log.error("Unauthorized to deploy records to host");
        }


    }


    /**
     * Sends a notification whose type is the HTTP status code as a string and whose content is the
     * message wrapped in a center element.
     */
    private void sendMessageIfEpsilonErganiOnline(int httpCode, String message){
        MessageRequestDTO messageRequestDTO=new MessageRequestDTO();
        messageRequestDTO.setContent("<center>"+message+"</center>");
        messageRequestDTO.setType(String.valueOf(httpCode));
        notificationService.sendNotification(messageRequestDTO);
    }
}
