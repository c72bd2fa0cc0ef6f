/*
 * Logs in to the Epsilon HR REST API, stores the credentials (encrypted) and the returned token,
 * and keeps that token usable. Credentials and token are each kept as a single database row with
 * the fixed id 1, so every save overwrites the previous one. doLogin posts the credentials, stores
 * both rows on status 200, then asks isTokenValid, which calls the version endpoint with the
 * stored Bearer token. Any failed check falls through to refreshToken, which retries the refresh
 * endpoint and, as a last resort, runs doLogin again with the stored credentials. A per-thread
 * flag stops that fallback from nesting a second login inside the first.
 */
package gr.solsator.bookingservice.services;

import com.google.gson.Gson;

import gr.solsator.bookingservice.constants.EpsilonUrls;
import gr.solsator.bookingservice.models.ScanLoginRequest;
import gr.solsator.bookingservice.models.ScanLoginResponse;
import gr.solsator.bookingservice.repositories.ScanLoginRequestRepository;
import gr.solsator.bookingservice.repositories.ScanLoginResponseRepository;

import java.util.Objects;
import java.util.Optional;

import javax.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class ScanLoginService {

    @Autowired
    ScanLoginRequestRepository scanLoginRequestRepository;
    @Autowired
    ScanLoginResponseRepository scanLoginResponseRepository;
    @Autowired
    EncryptionService encryptionService;
    @Autowired
    RestTemplate restTemplate;
    @Value("${epsilon.hr.base.url}")
    String epsilonHrBaseUrl;
    Logger log = LoggerFactory.getLogger(ScanLoginService.class);
    /**
     * True only while refreshToken is running its fallback doLogin on this thread. A nested
     * refreshToken reached through that login sees true and returns false instead of logging in
     * again, so the chain doLogin → isTokenValid → refreshToken → doLogin stops after one extra
     * round.
     */
    private final ThreadLocal<Boolean> renewingLogin = ThreadLocal.withInitial(() -> false);
    /**
     * The result is decided by the validity check, not by the login status. On a non-200 reply
     * nothing is saved, but the previously stored token is still checked and possibly refreshed.
     */
    public Boolean doLogin(ScanLoginRequest scanLoginRequest) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.valueOf("application/json"));
        HttpEntity<String> entity = new HttpEntity<>(new Gson().toJson(scanLoginRequest, ScanLoginRequest.class), headers);
        ResponseEntity<ScanLoginResponse> result = restTemplate.exchange(epsilonHrBaseUrl + EpsilonUrls.SCAN_LOGIN_URL, HttpMethod.POST, entity, ScanLoginResponse.class);
        if (result.getStatusCode().value() == 200) {
            log.info("Success login with username " + scanLoginRequest.getUsername());
            // saveLoginRequest encrypts the fields of this same object in place, so from here on
            // the caller's object holds encrypted values.
            saveLoginRequest(scanLoginRequest);
            // A 200 reply with no body throws here instead of storing a null token.
            saveToken(Objects.requireNonNull(result.getBody()));
        } else {
            log.error("Failed login " + result.toString());
        }
        if (!isTokenValid()) {
            log.error("Invalid token");
            return refreshToken();
        }
        log.info("Valid token");
        return true;
    }
    /**
     * With no stored token it returns false without trying a refresh. A 200 from the version
     * endpoint means valid. Every other outcome, whether 401, another status or an exception, ends
     * in refreshToken, so the answer then depends on whether the refresh or the re-login succeeds.
     */
    public Boolean isTokenValid() {
        ScanLoginResponse scanLoginResponse = scanLoginResponse();
        if (scanLoginResponse == null) {
            log.error("No found available users, please sign in");
            return false;
        }
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.set("Authorization", "Bearer " + scanLoginResponse.getToken());
            HttpEntity<String> entity = new HttpEntity<>("", headers);
            ResponseEntity<String> result = restTemplate.exchange(epsilonHrBaseUrl + EpsilonUrls.SCAN_VERSION_URL, HttpMethod.GET, entity, String.class);
            if (result.getStatusCode().value() == 200) {
                log.info("Token is valid");
                return true;
            } else if (result.getStatusCode().value() == 401) {
                log.error("Unauthorized");
                return refreshToken();
            } else {
                log.error("Invalid token");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return refreshToken();
    }
    /**
     * Posts the whole stored response object as JSON to the refresh endpoint up to 5 times.
     * Exceptions and non-200 replies each use one attempt, and the logs count down 5, 4, 3, 2, 1.
     * The first 200 stores the new token. With no stored token, or after all attempts fail, it
     * falls back to the stored credentials.
     */
    public Boolean refreshToken() {
        ScanLoginResponse scanLoginResponse = scanLoginResponse();
        if (scanLoginResponse != null) {
            int retries = 5;
            while (retries > 0) {
                try {
                    HttpHeaders headers = new HttpHeaders();
                    headers.setContentType(MediaType.APPLICATION_JSON);
                    HttpEntity<String> entity = new HttpEntity<>(new Gson().toJson(scanLoginResponse, ScanLoginResponse.class), headers);
                    ResponseEntity<ScanLoginResponse> result = restTemplate.exchange(epsilonHrBaseUrl + EpsilonUrls.SCAN_REFRESH_TOKEN, HttpMethod.POST, entity, ScanLoginResponse.class);
                    if (result.getStatusCode().value() == 200) {
                        saveToken(result.getBody());
                        log.info("Token just refreshed");
                        return true;
                    }
                } catch (Exception e) {
                    log.error(e.getMessage());
                }
                log.error(retries + " pending for refreshToken");
                retries -= 1;
            }
        }
        log.error("Failed refresh token");
        ScanLoginRequest scanLoginRequest = scanLoginRequest();
        // The flag check limits the fallback login to one level per thread. Without stored
        // credentials the method returns false.
        if (scanLoginRequest != null && !renewingLogin.get()) {
            log.warn("Renewing login credentials because failed to refresh token");
            renewingLogin.set(true);
            try {
                return doLogin(scanLoginRequest);
            } finally {
                // The reset runs even if doLogin throws, so a later call on the same thread can
                // renew the login again.
                renewingLogin.set(false);
            }
        }
        return false;
    }
    /**
     * Both rows use id 1. An EmptyResultDataAccessException for an absent row is swallowed, so
     * calling this twice, or before any login, just logs the warning.
     */
    public void deleteLogin() {
        try {
            scanLoginRequestRepository.deleteById(1);
        } catch (EmptyResultDataAccessException e) {
        }
        try {
            scanLoginResponseRepository.deleteById(1);
        } catch (EmptyResultDataAccessException e) {
        }
        log.warn("Login deleted");
    }
    /**
     * Returns the single stored credential row with all four fields decrypted, or null when no
     * login has been saved.
     */
    public ScanLoginRequest scanLoginRequest() {
        Optional<ScanLoginRequest> scanLoginRequestOptional = scanLoginRequestRepository.findById(1);
        if (scanLoginRequestOptional.isPresent()) {
            ScanLoginRequest scanLoginRequest = scanLoginRequestOptional.get();
            scanLoginRequest.setCode(encryptionService.decrypt(scanLoginRequest.getCode()));
            scanLoginRequest.setAfm(encryptionService.decrypt(scanLoginRequest.getAfm()));
            scanLoginRequest.setPassword(encryptionService.decrypt(scanLoginRequest.getPassword()));
            scanLoginRequest.setUsername(encryptionService.decrypt(scanLoginRequest.getUsername()));
            return scanLoginRequest;
        }
        return null;
    }
    @Transactional
    public void saveLoginRequest(ScanLoginRequest scanLoginRequest) {
        // Fixing the id at 1 makes each successful login replace the stored credentials rather
        // than add a row.
        scanLoginRequest.setId(1);
        scanLoginRequest.setUsername(encryptionService.encrypt(scanLoginRequest.getUsername()));
        scanLoginRequest.setPassword(encryptionService.encrypt(scanLoginRequest.getPassword()));
        scanLoginRequest.setAfm(encryptionService.encrypt(scanLoginRequest.getAfm()));
        scanLoginRequest.setCode(encryptionService.encrypt(scanLoginRequest.getCode()));
        scanLoginRequestRepository.saveAndFlush(scanLoginRequest);
    }
    @Transactional
    public void saveToken(ScanLoginResponse loginResponse) {
        // Same single-row rule for the token: each login or refresh overwrites the row that
        // isTokenValid and refreshToken read.
        loginResponse.setId(1);
        scanLoginResponseRepository.saveAndFlush(loginResponse);
    }
    public ScanLoginResponse scanLoginResponse() {
        return scanLoginResponseRepository.findById(1).orElse(null);
    }
}
