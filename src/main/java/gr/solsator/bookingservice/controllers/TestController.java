/*
 * Accepts a JSON array of Record at POST /show and prints only its size to standard output,
 * returning nothing to the caller.
 */
package gr.solsator.bookingservice.controllers;

import gr.solsator.bookingservice.models.Record;

import java.util.ArrayList;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@Controller
public class TestController {

    @PostMapping("/show")
    public void showData(@RequestBody ArrayList<Record> records) {
        System.out.println("IM HERE "+records.size());
    }
}
