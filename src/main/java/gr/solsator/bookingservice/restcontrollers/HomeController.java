/*
 * Spring REST controller that gets a record repository, an HTTP client and upload, login and
 * record services through field injection, plus a per-instance logger.
 */
package gr.solsator.bookingservice.restcontrollers;

import gr.solsator.bookingservice.repositories.RecordRepository;
import gr.solsator.bookingservice.services.LoginService;
import gr.solsator.bookingservice.services.RecordService;
import gr.solsator.bookingservice.services.UploadService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

@RestController
public class HomeController {

    Logger log = LoggerFactory.getLogger(HomeController.class);

    /**
     * Spring fills these fields only when it creates the controller; an instance built with new
     * leaves every one null.
     */
    @Autowired
    RecordRepository recordRepository;
    @Autowired
    RestTemplate restTemplate;
    @Autowired
    UploadService uploadService;
    @Autowired
    LoginService loginService;
    @Autowired
    RecordService recordService;

}
