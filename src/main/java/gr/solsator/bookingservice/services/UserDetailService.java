/*
 * Adapts stored users to Spring Security's UserDetailsService and offers list, create and delete
 * operations over the same UserRepository. Login lookup wraps the entity in MyUserDetails and
 * rejects missing or disabled users. Create and delete report success by querying the repository
 * again after writing.
 */
package gr.solsator.bookingservice.services;

import gr.solsator.bookingservice.models.MyUserDetails;
import gr.solsator.bookingservice.models.User;
import gr.solsator.bookingservice.repositories.UserRepository;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

@Service("userDetailsService")
public class UserDetailService implements UserDetailsService {

    @Autowired
    UserRepository userRepository;

    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {

        Optional<User> user = userRepository.findByUsername(username);
        // Throws when no user matches, so the get() calls below always find a value.
        user.orElseThrow(() -> new UsernameNotFoundException("Not found " + username));

        // Disabled accounts raise the same exception type as unknown ones.
        if (!user.map(MyUserDetails::new).get().isEnabled()) {
            throw new UsernameNotFoundException("Not active user " + username);
        }
        return user.map(MyUserDetails::new).get();
    }

    public List<User> findAllUsers() {
        return userRepository.findAll();
    }

    public Boolean createUser(User user) {
        User savedUser = userRepository.saveAndFlush(user);
        // Success means the username is found again after the flush.
        return userRepository.findByUsername(savedUser.getUsername()).isPresent();
    }

    public Boolean deleteUser(Long userId) {
        userRepository.deleteById(userId);
        // True when no row with that id remains after the delete.
        return userRepository.findById(userId).isEmpty();
    }
}
