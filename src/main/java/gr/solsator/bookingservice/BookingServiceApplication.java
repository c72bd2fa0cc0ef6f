/*
 * Starts the Spring Boot application with scheduling and asynchronous execution enabled, with JPA
 * entities and repositories taken only from their fixed packages. It also publishes one shared
 * RestTemplate whose timeouts come from configuration.
 */
package gr.solsator.bookingservice;

import java.io.IOException;
import java.time.Duration;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.web.client.RestTemplate;

@SpringBootApplication
@EnableScheduling
@EnableAsync
@EntityScan(value = "gr.solsator.bookingservice.models")
@EnableJpaRepositories(basePackages = { "gr.solsator.bookingservice.repositories" })
public class BookingServiceApplication {

	// Both timeouts are read as milliseconds, so a value of 5000 gives a five-second limit;
	// startup fails if either property is missing because no default is given.
	@Value("${setconnection.timeout}")
	long setConnectionTimeout;
	@Value("${setread.timeout}")
	long setReadTimeout;

	public static void main(String[] args) throws IOException {
		SpringApplication.run(BookingServiceApplication.class, args);
	}

	// Components that inject RestTemplate get this instance, so these timeouts apply to each
	// outbound call made through it.
	@Bean
	public RestTemplate restTemplate(RestTemplateBuilder builder) {

		return builder
				// Set the connection timeout
				.setConnectTimeout(Duration.ofMillis(setConnectionTimeout))
				// Set the read timeout
				.setReadTimeout(Duration.ofMillis(setReadTimeout)).build();
	}

}
