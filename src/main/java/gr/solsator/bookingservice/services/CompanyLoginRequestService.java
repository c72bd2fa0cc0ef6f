/*
 * Keeps one company login request in a single row with the fixed id 1. Email, password and
 * item-family identifier are encrypted on save and decrypted on read, so both must go through this
 * service. Delete removes that row.
 */
package gr.solsator.bookingservice.services;

import gr.solsator.bookingservice.models.CompanyLoginRequest;
import gr.solsator.bookingservice.repositories.CompanyLoginRequestRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CompanyLoginRequestService {
    @Autowired
    CompanyLoginRequestRepository companyLoginRequestRepository;
    @Autowired
    EncryptionService encryptionService;


    @Transactional
    public void saveLogin(CompanyLoginRequest companyLoginRequest) {
        // Because the id is fixed, each save replaces the previous login.
        companyLoginRequest.setId(1);
        companyLoginRequest.setEmail(encryptionService.encrypt(companyLoginRequest.getEmail()));
        companyLoginRequest.setPassword(encryptionService.encrypt(companyLoginRequest.getPassword()));
        // The identifier is always the constant "CTA", whatever the caller supplied.
        companyLoginRequest.setItemFamilyAppIdentifier(encryptionService.encrypt("CTA"));
        companyLoginRequestRepository.saveAndFlush(companyLoginRequest);
    }

    public CompanyLoginRequest companyLoginRequest() {
        // Returns null when no login has been saved.
        CompanyLoginRequest companyLoginRequest = companyLoginRequestRepository.findById(1).orElse(null);
        if (companyLoginRequest!=null) {
            companyLoginRequest.setEmail(encryptionService.decrypt(companyLoginRequest.getEmail()));
            companyLoginRequest.setPassword(encryptionService.decrypt(companyLoginRequest.getPassword()));
            companyLoginRequest.setItemFamilyAppIdentifier(encryptionService.decrypt(companyLoginRequest.getItemFamilyAppIdentifier()));
        }
        return companyLoginRequest;
    }

    public void deleteCompanyLoginRequest() {
        companyLoginRequestRepository.deleteById(1);
    }
}
