/*
 * Spring Data JPA repository providing standard CRUD operations for CompanyLoginRequest entities
 * identified by Integer keys.
 */
package gr.solsator.bookingservice.repositories;

import gr.solsator.bookingservice.models.CompanyLoginRequest;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CompanyLoginRequestRepository extends JpaRepository<CompanyLoginRequest, Integer> {
}
