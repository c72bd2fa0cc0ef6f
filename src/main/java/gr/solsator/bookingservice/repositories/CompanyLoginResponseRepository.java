/*
 * Spring Data JPA repository providing standard CRUD and paging operations for
 * CompanyLoginResponse entities identified by Integer keys.
 */
package gr.solsator.bookingservice.repositories;

import gr.solsator.bookingservice.models.CompanyLoginResponse;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CompanyLoginResponseRepository extends JpaRepository<CompanyLoginResponse, Integer> {
}
