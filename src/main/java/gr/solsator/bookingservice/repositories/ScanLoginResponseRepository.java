/*
 * Spring Data JPA repository for ScanLoginResponse entities with Integer ids, declaring no methods
 * beyond the inherited ones.
 */
package gr.solsator.bookingservice.repositories;

import gr.solsator.bookingservice.models.ScanLoginResponse;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ScanLoginResponseRepository extends JpaRepository<ScanLoginResponse, Integer> {
}
