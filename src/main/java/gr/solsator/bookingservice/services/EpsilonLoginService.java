/*
 * Keeps a session with the external Epsilon API alive. doLogin posts credentials, persists both
 * the request and the response, then checks the new token with isTokenValid. isTokenValid falls
 * back to refreshToken on a 401 or a client exception. refreshToken retries the refresh endpoint
 * and then falls back to doLogin with the saved login request. These three methods can call each
 * other in a cycle, which the per-thread renewingLogin flag breaks; company reads the Company
 * table separately and decrypts its fields.
 */
package gr.solsator.bookingservice.services;

import com.google.gson.Gson;

import gr.solsator.bookingservice.constants.EpsilonUrls;
import gr.solsator.bookingservice.dtos.RefreshTokenRequestDto;
import gr.solsator.bookingservice.dtos.RefreshTokenResponse;
import gr.solsator.bookingservice.models.Company;
import gr.solsator.bookingservice.models.CompanyLoginRequest;
import gr.solsator.bookingservice.models.CompanyLoginResponse;
import gr.solsator.bookingservice.repositories.CompanyRepository;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

@Service
public class EpsilonLoginService {
    @Autowired
    CompanyRepository companyRepository;
    @Autowired
    RestTemplate restTemplate;
    @Autowired
    EncryptionService encryptionService;
    @Autowired
    CompanyLoginResponseService companyLoginResponseService;

    /**
     * Base URL substituted for the {prefix} placeholder in every EpsilonUrls endpoint used here.
     */
    @Value("${epsilon.smart.base.url}")
    String epsilonPrefix;

    Logger log = LoggerFactory.getLogger(EpsilonLoginService.class);
    /**
     * Set while refreshToken runs a fallback login. It stops the doLogin → isTokenValid →
     * refreshToken chain from logging in again on the same thread, so a failing server ends the
     * chain instead of recursing without bound.
     */
    private final ThreadLocal<Boolean> renewingLogin = ThreadLocal.withInitial(() -> false);

    @Autowired
    CompanyLoginRequestService companyLoginRequestService;

    public CompanyLoginResponse companyLoginResponse() {
        return companyLoginResponseService.companyLoginResponse();
    }


    /**
     * Returns true only if the login call answers 200 and the new token then passes isTokenValid.
     * The request is saved before the response, so a later refreshToken can replay it.
     */
    public Boolean doLogin(CompanyLoginRequest companyLoginRequest) {
        try {
            // Overwritten on the caller's object, so the saved request carries this identifier
            // too.
            companyLoginRequest.setItemFamilyAppIdentifier("CTA");
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.valueOf("application/json"));
            HttpEntity<String> entity = new HttpEntity<>(new Gson().toJson(companyLoginRequest, CompanyLoginRequest.class), headers);
            ResponseEntity<CompanyLoginResponse> result = restTemplate.exchange(EpsilonUrls.EPSILON_LOGIN_URL.replace("{prefix}", epsilonPrefix),
                    HttpMethod.POST, entity, CompanyLoginResponse.class);
            if (result.getStatusCode().value() == 200) {
                log.info("Success login with username " + companyLoginRequest.getEmail());
                companyLoginRequestService.saveLogin(companyLoginRequest);
                // A 200 reply with no body throws NullPointerException here, which the
                // RestClientException handler below does not catch.
                companyLoginResponseService.saveCompanyLoginService(Objects.requireNonNull(result.getBody()));
                return isTokenValid();
            }
        } catch (RestClientException e) {
            log.error(e.getMessage());
            log.error("Failed to login " + companyLoginRequest.getEmail());
        }
        return false;
    }

    /**
     * Checks the stored JWT by posting it as a bearer token with an empty body to the validation
     * endpoint.
     */
    public Boolean isTokenValid() {
        CompanyLoginResponse companyLoginResponse = companyLoginResponseService.companyLoginResponse();
        if (companyLoginResponse == null) {
            log.error("No found available users, please sign in");
            return false;
        }
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.set("Authorization", "Bearer " + companyLoginResponse.getJwt());
            HttpEntity<String> entity = new HttpEntity<>("", headers);
            ResponseEntity<String> result = restTemplate.exchange(EpsilonUrls.EPSILON_API_VALID_URL.replace("{prefix}", epsilonPrefix),
                    HttpMethod.POST, entity, String.class);
            if (result.getStatusCode().value() == 200) {
                log.info("Token is valid");
                return true;
            } else if (result.getStatusCode().value() == 401) {
                log.error("Unauthorized");
                return refreshToken();
            }
            log.error("Invalid token");
        } catch (RestClientException e) {
            log.error(e.getMessage());
            return refreshToken();
        }
        return false;
    }

    /**
     * Posts the current JWT together with its refresh token, making up to five attempts.
     */
    public Boolean refreshToken() {
        CompanyLoginResponse companyLoginResponse = companyLoginResponseService.companyLoginResponse();
        if (companyLoginResponse != null) {
            int retries = 5;
            while (retries > 0) {
                try {
                    HttpHeaders headers = new HttpHeaders();
                    headers.setContentType(MediaType.valueOf("application/json"));
                    RefreshTokenRequestDto refreshTokenRequestDto = new RefreshTokenRequestDto();
                    refreshTokenRequestDto.setToken(companyLoginResponse.getJwt());
                    refreshTokenRequestDto.setRefreshToken(companyLoginResponse.getJwtRefreshToken());
                    log.info("Requesting token refresh");
                    String refreshTokenRequest = new Gson().toJson(refreshTokenRequestDto, RefreshTokenRequestDto.class);
                    HttpEntity<String> entity = new HttpEntity<>(refreshTokenRequest, headers);
                    ResponseEntity<RefreshTokenResponse> result = restTemplate.exchange(EpsilonUrls.EPSILON_REFRESH_TOKEN.replace("{prefix}", epsilonPrefix),
                            HttpMethod.POST, entity, RefreshTokenResponse.class);
                    if (result.getStatusCode().value() == 200) {
                        RefreshTokenResponse response = result.getBody();
                        companyLoginResponseService.updateToken(response);
                        log.info("Token just refreshed");
                        return true;
                    } else if (result.getStatusCode().value() > 400 && result.getStatusCode().value() < 500) {
                        log.error("Failed to refresh token");
                        return false;
                    }
                } catch (RestClientException e) {
                    log.error("Failed to refresh token");
                    log.error(e.getMessage());
                    e.printStackTrace();
                }
                // With retries starting at 5, the log shows 4, 3, 2, 1 and 0, and the loop then
                // falls through to the re-login below.
                retries--;
                log.error("Retry for refresh token: " + retries);
            }
            log.error("Failed refresh token");

        }
        // Reached both when no stored response exists and when every retry failed.
        log.error("Couldn't load Token from DB in refreshProcedure");
        CompanyLoginRequest companyLoginRequest = companyLoginRequestService.companyLoginRequest();
        // Skipped when a fallback login is already running on this thread. For example, if
        // doLogin's own isTokenValid fails again, it lands here and returns false instead of
        // starting another login.
        if (companyLoginRequest!=null && !renewingLogin.get()) {
            log.warn("Renewing login credentials because failed to refresh token");
            renewingLogin.set(true);
            try {
                if (doLogin(companyLoginRequest)) {
                    return true;
                }
            } finally {
                renewingLogin.set(false);
            }
        }
        return false;
    }

    /**
     * Takes the last entity in the repository's findAll order and decrypts its username and token
     * in place on that entity. Returns null when the repository is empty.
     */
    public Company company() {
        List<Company> companyList = StreamSupport.stream(companyRepository.findAll().spliterator(), false).collect(Collectors.toList());
        if (!companyList.isEmpty()) {
            Company company = companyList.get(companyList.size() - 1);
            company.setUsername(encryptionService.decrypt(company.getUsername()));
            company.setToken(encryptionService.decrypt(company.getToken()));
            return company;
        }
        return null;
    }

    /**
     * Clears only the stored login response, leaving the Company repository untouched, and returns
     * true unconditionally.
     */
    public Boolean deleteCompanies() {
        companyLoginResponseService.deleteCompanyLoginResponse();
        return true;
    }

}
