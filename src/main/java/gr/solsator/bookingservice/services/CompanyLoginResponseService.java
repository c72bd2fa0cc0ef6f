/*
 * Keeps one company login record, always under id 1, with its four token fields encrypted at rest
 * through EncryptionService. Writes encrypt before saveAndFlush, and the read path decrypts a
 * detached copy, so callers see plain tokens while the stored row stays encrypted. Deletion clears
 * that record and every account login subscription row.
 */
package gr.solsator.bookingservice.services;

import gr.solsator.bookingservice.dtos.RefreshTokenResponse;
import gr.solsator.bookingservice.models.AccountLoginSubscription;
import gr.solsator.bookingservice.models.CompanyLoginResponse;
import gr.solsator.bookingservice.repositories.AccountLoginSubscriptionRepository;
import gr.solsator.bookingservice.repositories.CompanyLoginResponseRepository;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CompanyLoginResponseService {
    @Autowired
    CompanyLoginResponseRepository companyLoginResponseRepository;
    @Autowired
    AccountLoginSubscriptionRepository accountLoginSubscriptionRepository;
    @Autowired
    EncryptionService encryptionService;
    @Autowired
    AccountLoginSubscriptionService accountLoginSubscriptionService;
    @Autowired
    EntityManager entityManager;
    Logger log = LoggerFactory.getLogger(CompanyLoginResponseService.class);


    @Transactional
    public void updateToken(RefreshTokenResponse response) {
        // Does nothing when no record with id 1 exists yet, so saveCompanyLoginService must have
        // run first for a refreshed token to be stored.
        CompanyLoginResponse companyLoginResponse = companyLoginResponseRepository.findById(1).orElse(null);
        if (companyLoginResponse != null) {
            companyLoginResponse.setJwt(encryptionService.encrypt(response.getJwt()));
            companyLoginResponse.setJwtExpiration(encryptionService.encrypt(response.getJwtExpiration()));
            companyLoginResponse.setJwtRefreshToken(encryptionService.encrypt(response.getJwtRefreshToken()));
            companyLoginResponse.setJwtRefreshTokenExpiration(encryptionService.encrypt(response.getJwtRefreshTokenExpiration()));
            companyLoginResponseRepository.saveAndFlush(companyLoginResponse);
        }
    }

    @Transactional
    public void saveCompanyLoginService(CompanyLoginResponse companyLoginResponse) {
        // Forcing id 1 makes each save replace the single record rather than add another. The
        // argument's own token fields are overwritten with ciphertext in the process.
        companyLoginResponse.setId(1);
        companyLoginResponse.setJwt(encryptionService.encrypt(companyLoginResponse.getJwt()));
        companyLoginResponse.setJwtExpiration(encryptionService.encrypt(companyLoginResponse.getJwtExpiration()));
        companyLoginResponse.setJwtRefreshToken(encryptionService.encrypt(companyLoginResponse.getJwtRefreshToken()));
        companyLoginResponse.setJwtRefreshTokenExpiration(encryptionService.encrypt(companyLoginResponse.getJwtRefreshTokenExpiration()));
        CompanyLoginResponse savedResponse = companyLoginResponseRepository.saveAndFlush(companyLoginResponse);
        log.info("companyLoginResponse saved");
        // The saved subscriptions are only logged, one name per line.
        if (savedResponse.getSubscriptions()!=null) {
            log.info("Found " + savedResponse.getSubscriptions().size() + " subscriptions");
            for (AccountLoginSubscription subscription : savedResponse.getSubscriptions()) {
                log.info(subscription.getName());
            }
        }
    }

    /**
     * Returns null when no record exists, otherwise a detached entity holding plain token values.
     */
    public CompanyLoginResponse companyLoginResponse() {
        CompanyLoginResponse companyLoginResponse = companyLoginResponseRepository.findById(1).orElse(null);
        if (companyLoginResponse!=null) {
            // Detaching first keeps the decrypted values set below from being written back into
            // the row at the next flush.
            entityManager.detach(companyLoginResponse);
            companyLoginResponse.setJwt(encryptionService.decrypt(companyLoginResponse.getJwt()));
            companyLoginResponse.setJwtExpiration(encryptionService.decrypt(companyLoginResponse.getJwtExpiration()));
            companyLoginResponse.setJwtRefreshToken(encryptionService.decrypt(companyLoginResponse.getJwtRefreshToken()));
            companyLoginResponse.setJwtRefreshTokenExpiration(encryptionService.decrypt(companyLoginResponse.getJwtRefreshTokenExpiration()));
        }

        return companyLoginResponse;
    }

    /**
     * Each delete swallows EmptyResultDataAccessException, so calling this with no record or no
     * subscriptions raises no error. The subscription delete runs even when the record was absent.
     */
    public void deleteCompanyLoginResponse() {
        try {
            companyLoginResponseRepository.deleteById(1);
        } catch (EmptyResultDataAccessException ignored) {
        }
        try {
            accountLoginSubscriptionRepository.deleteAll();
        } catch (EmptyResultDataAccessException ignored) {
        }
    }
}
