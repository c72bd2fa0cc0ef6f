/*
 * Plays a clock terminal against the /iclock endpoints. A registered clock performs the handshake,
 * posts ATTLOG bookings, polls its queued commands and pings. Meanwhile a listener on the broker
 * channel catches the notification the handshake sends. A separate test shows that an unregistered
 * serial is refused.
 */
package gr.solsator.bookingservice;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.startsWith;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import gr.solsator.bookingservice.models.ClockHw;
import gr.solsator.bookingservice.services.ClockService;
import gr.solsator.bookingservice.services.CommandService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageHandler;
import org.springframework.messaging.simp.SimpMessageHeaderAccessor;
import org.springframework.messaging.support.AbstractSubscribableChannel;

class ClockTest extends TimeConnectorTest {

    @Autowired
    ClockService clockService;
    @Autowired
    CommandService commandService;
    @Autowired
    AbstractSubscribableChannel brokerChannel;

    /**
     * Terminal code 01 with serial SN001; the serial in each request is how posted bookings get
     * terminal 01.
     */
    void registerClock() {
        ClockHw clockHw = new ClockHw();
        clockHw.setTerminalCode("01");
        clockHw.setSerialNumber("SN001");
        clockService.saveClock(clockHw);
    }

    @Test
    void clockHandshakeBookingsCommandsAndPing() throws Exception {
        registerClock();
        BlockingQueue<Message<?>> notifications = new LinkedBlockingQueue<>();
        MessageHandler listener = notifications::add;
        // Subscribed before the handshake so its notification is caught, and removed in finally
        // because the context and channel are shared with later tests.
        brokerChannel.subscribe(listener);
        try {
            mockMvc.perform(get("/iclock/cdata").param("SN", "SN001").param("options", "all"))
                    .andExpect(content().string(startsWith("GET OPTION FROM: SN001")));
            Message<?> notification = notifications.poll(5, TimeUnit.SECONDS);
            assertNotNull(notification);
            assertEquals("/topic/notifications", SimpMessageHeaderAccessor.getDestination(notification.getHeaders()));
            assertTrue(new String((byte[]) notification.getPayload()).contains("Το ρολόι SN001 είναι ενεργό"));
        } finally {
            brokerChannel.unsubscribe(listener);
        }
        ClockHw clockHw = clockHwRepository.findById("01").orElseThrow();
        assertEquals("127.0.0.1", clockHw.getIpAddress());
        assertTrue(clockHw.isClockOnline());

        // ATTLOG lines are tab-separated pin, time and status. Pin 1234 at 12:30:05 with status 0
        // becomes raw 01 01 2403151230 0000001234, with seconds dropped and the pin padded to ten
        // digits. Status 1 becomes in/out 02, and the third line is skipped, so the reply counts
        // 2.
        mockMvc.perform(post("/iclock/cdata").param("SN", "SN001").param("table", "ATTLOG").contentType(MediaType.TEXT_PLAIN)
                .content("1234\t2024-03-15 12:30:05\t0\t1\t0\t0\n5678\t2024-03-15 17:45:00\t1\t1\t0\t0\nnot a booking\n"))
                .andExpect(content().string("OK: 2"));
        assertEquals("1", record("01 01 2403151230 0000001234").getInOut());
        assertEquals("0000005678", record("01 02 2403151745 0000005678").getCardNumber());
        assertEquals(2, recordRepository.findAll().size());

        commandService.addCommandToTerminal("SN001", "reboot");
        commandService.addCommandToTerminal("SN001", "clearlog");
        // Queued commands come back one per poll in the order added. Once none are left, the reply
        // carries the clock options, including DaylightSavingTime.
        mockMvc.perform(get("/iclock/getrequest").param("SN", "SN001")).andExpect(content().string("C:132:REBOOT"));
        mockMvc.perform(get("/iclock/getrequest").param("SN", "SN001")).andExpect(content().string("C:135:CLEAR LOG"));
        mockMvc.perform(get("/iclock/getrequest").param("SN", "SN001")).andExpect(content().string(containsString("DaylightSavingTime=")));
        mockMvc.perform(get("/iclock/ping").param("SN", "SN001")).andExpect(content().string("OK"));
    }

    @Test
    void bookingsOfAnUnregisteredClockAreRefused() throws Exception {
        // Serial SN404 has no registered clock, so the post answers ERROR and saves nothing.
        mockMvc.perform(post("/iclock/cdata").param("SN", "SN404").param("table", "ATTLOG").contentType(MediaType.TEXT_PLAIN)
                .content("1234\t2024-03-15 12:30:05\t0\t1\t0\t0\n")).andExpect(content().string(startsWith("ERROR")));
        assertTrue(recordRepository.findAll().isEmpty());
    }
}
