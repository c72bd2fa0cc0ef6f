package gr.solsator.bookingservice.controllers;

import gr.solsator.bookingservice.models.Record;

import java.util.ArrayList;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PostMapping;

@Controller
public class TestController {

    @PostMapping("/show")
    public void showData(ArrayList<Record> records) {
        System.out.println("IM HERE "+records.size());
    }
}
