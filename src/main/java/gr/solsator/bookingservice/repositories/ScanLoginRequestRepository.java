/*
 * Spring Data JPA repository for ScanLoginRequest entities with Integer ids, declaring no methods
 * beyond the inherited ones.
 */
package gr.solsator.bookingservice.repositories;

import gr.solsator.bookingservice.models.ScanLoginRequest;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ScanLoginRequestRepository extends JpaRepository<ScanLoginRequest, Integer> {
}
