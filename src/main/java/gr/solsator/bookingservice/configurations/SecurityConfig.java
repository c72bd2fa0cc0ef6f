/*
 * Sets up web security: BCrypt hashes passwords, the clock endpoints under /iclock and /version
 * are open to anyone, every other request needs a signed-in user who logs in through the form at
 * /login, and /iclock is left out of CSRF checks so devices can post bookings without a token.
 */
package gr.solsator.bookingservice.configurations;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;

@Configuration
public class SecurityConfig {

    @Bean
    public PasswordEncoder passwordEncoder() {
        return new BCryptPasswordEncoder();
    }

    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity http) throws Exception {
        http.authorizeRequests()
                .antMatchers("/iclock/**", "/version").permitAll()
                .anyRequest().authenticated()
                .and().formLogin().loginPage("/login").permitAll()
                .and().logout().permitAll()
                .and().csrf().ignoringAntMatchers("/iclock/**");
        return http.build();
    }
}
