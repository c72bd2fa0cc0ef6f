/*
 * Answers GET /version with a plain-text body holding the application version that GenericUtil
 * reports.
 */
package gr.solsator.bookingservice._externalclock.restcontrollers;

import gr.solsator.bookingservice.utils.GenericUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class VersioRestController {
	
	@Autowired
	GenericUtil genericUtil;
	
	@GetMapping(value = "/version", produces = MediaType.TEXT_PLAIN_VALUE)
	public ResponseEntity<String> version( ) {
		
		// The version string goes into the body unchanged, with status 200.
		return ResponseEntity.ok(genericUtil.getAppVersion());
	}

}
