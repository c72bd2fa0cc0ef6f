/*
 * Spring Data JPA repository for User entities keyed by Long, adding a lookup by username.
 */
package gr.solsator.bookingservice.repositories;

import gr.solsator.bookingservice.models.User;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface UserRepository extends JpaRepository<User, Long> {

    /**
     * Derived query on the username property; yields an empty Optional when no user has it.
     */
    Optional<User> findByUsername(String username);
}
