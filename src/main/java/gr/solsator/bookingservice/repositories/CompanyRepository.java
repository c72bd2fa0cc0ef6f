/*
 * Plain CrudRepository for Company entities keyed by Long, without the JPA-specific batch or flush
 * methods.
 */
package gr.solsator.bookingservice.repositories;

import gr.solsator.bookingservice.models.Company;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CompanyRepository extends CrudRepository<Company, Long> {
}
