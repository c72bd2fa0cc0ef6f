/*
 * Spring Data repository for AccountLoginSubscription entities keyed by String, with lookups by
 * the selected flag.
 */
package gr.solsator.bookingservice.repositories;

import gr.solsator.bookingservice.models.AccountLoginSubscription;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AccountLoginSubscriptionRepository extends JpaRepository<AccountLoginSubscription, String> {

    /**
     * Returns the first match for the given selected value, or null when none matches.
     */
    AccountLoginSubscription findFirstBySelected(Boolean selected);

    /**
     * Single-result query on the same flag; Spring Data throws if several rows match.
     */
    AccountLoginSubscription findAccountLoginSubscriptionBySelected(Boolean selected);

}
