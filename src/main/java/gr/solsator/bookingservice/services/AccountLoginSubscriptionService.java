/*
 * Spring service for account login subscriptions. It lists them all, flags the ones whose app
 * identifier matches a given id as selected, looks up the selected record, and saves a single
 * record. Selection loads every row, changes the flags in memory, then writes back the rows that
 * have a flag.
 */
package gr.solsator.bookingservice.services;

import gr.solsator.bookingservice.models.AccountLoginSubscription;
import gr.solsator.bookingservice.repositories.AccountLoginSubscriptionRepository;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AccountLoginSubscriptionService {
    Logger log = LoggerFactory.getLogger(AccountLoginSubscriptionService.class);
    @Autowired
    AccountLoginSubscriptionRepository accountLoginSubscriptionRepository;
    @Autowired
    EncryptionService encryptionService;

    public List<AccountLoginSubscription> accountLoginSubscriptionList() {
        return accountLoginSubscriptionRepository.findAll();
    }

    /**
     * Returns true only when at least one row's flag actually changed, and false when every flag
     * already matched.
     */
    public Boolean activateAccountLoginSubscription(String id) {
        boolean isSelected = false;
        List<AccountLoginSubscription> subscriptions = accountLoginSubscriptionRepository.findAll();

        for (AccountLoginSubscription accountLoginSubscription : subscriptions) {
            // This is a trimmed substring match, not an equality check, so " CTA " selects both
            // "CTA" and "XCTA". More than one row can end up selected.
            boolean shouldBeSelected = accountLoginSubscription.getAppIdentifier()
                    .trim()
                    .contains(id.trim());
            // A null flag counts as false. A non-matching row with a null flag is left unchanged
            // and stays null.
            if (shouldBeSelected != Boolean.TRUE.equals(accountLoginSubscription.getSelected())) {
                accountLoginSubscription.setSelected(shouldBeSelected);
                isSelected = true;
            }
        }

        // Rows whose flag is still null were never touched, so leaving them out of the save loses
        // no change.
        accountLoginSubscriptionRepository.saveAll(subscriptions.stream()
                .filter(s -> s.getSelected() != null)
                .collect(Collectors.toList()));

        return isSelected;
    }

    public AccountLoginSubscription selectedAccount() {
        return accountLoginSubscriptionRepository.findAccountLoginSubscriptionBySelected(true);
    }

    public AccountLoginSubscription saveAccountLogin(AccountLoginSubscription accountLoginSubscription) {
        return accountLoginSubscriptionRepository.saveAndFlush(accountLoginSubscription);
    }
}
