/*
 * Spring Data JPA repository giving standard CRUD and paging for Command entities keyed by Long.
 */
package gr.solsator.bookingservice.repositories;

import gr.solsator.bookingservice.models.Command;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CommandRepository extends JpaRepository<Command, Long> {
}
