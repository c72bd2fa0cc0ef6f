/*
 * Adapts a User entity to Spring Security's UserDetails. The username and password come straight
 * from the wrapped user, and no authorities are granted. The expiry, lock and credential checks
 * always pass, so only the user's active flag can disable the account.
 */
package gr.solsator.bookingservice.models;

import java.util.Collection;
import java.util.Collections;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

public class MyUserDetails implements UserDetails {

    private final User user;

    public MyUserDetails(User user) {
        this.user = user;
    }

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        return Collections.emptyList();
    }

    @Override
    public String getPassword() {
        return user.getPassword();
    }

    @Override
    public String getUsername() {
        return user.getUsername();
    }

    @Override
    public boolean isAccountNonExpired() {
        return true;
    }

    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        // A null active flag counts as disabled, because Boolean.TRUE.equals returns false for
        // null instead of failing on unboxing.
        return Boolean.TRUE.equals(user.getActive());
    }
}
