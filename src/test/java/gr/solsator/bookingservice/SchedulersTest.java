/*
 * Calls the schedulers' methods directly to check the booking file import, the end-of-shift mail,
 * the deletion of old bookings, and the update check with its download.
 */
package gr.solsator.bookingservice;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.client.ExpectedCount.manyTimes;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import gr.solsator.bookingservice.enums.RecordState;
import gr.solsator.bookingservice.models.ScanLoginRequest;
import gr.solsator.bookingservice.models.ScanLoginResponse;
import gr.solsator.bookingservice.schedulers.DeleteScheduler;
import gr.solsator.bookingservice.schedulers.FileManagerScheduler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.security.test.context.support.WithMockUser;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.util.FileSystemUtils;

class SchedulersTest extends TimeConnectorTest {

    @Autowired
    FileManagerScheduler fileManagerScheduler;
    @Autowired
    DeleteScheduler deleteScheduler;

    @Test
    void importsTheBookingFile() throws Exception {
        // The import is expected to read this path. A too-short line is rejected and a repeated
        // line is saved once, leaving two records. Afterwards the file is gone and its temp folder
        // is empty.
        Path bookingFile = Path.of("target/test-bookings/booking.dat");
        Files.createDirectories(bookingFile.getParent());
        Files.write(bookingFile, List.of("01 01 2403151230 0000001234", "too short", "01 01 2403151230 0000001234", "02 02 2403151330 0000005678"));
        // Set to false so scheduledTask() imports the file, and restored in finally because the
        // scheduler bean is shared by later tests.
        ReflectionTestUtils.setField(fileManagerScheduler, "clockDirectCommunication", false);
        try {
            fileManagerScheduler.scheduledTask();
        } finally {
            ReflectionTestUtils.setField(fileManagerScheduler, "clockDirectCommunication", true);
        }
        assertEquals(2, recordRepository.findAll().size());
        assertEquals("02", record("02 02 2403151330 0000005678").getTerminalCode());
        assertFalse(Files.exists(bookingFile));
        try (var left = Files.list(Path.of("target/test-bookings/temp"))) {
            assertEquals(0, left.count());
        }
    }

    @Test
    void mailsTheEndOfShiftCounts() throws Exception {
        selectMailAccount();
        // Three bookings are saved and one is then set to SEND, so two stay pending; the mail is
        // expected to hold the counts 2, 0 and 1 in one row.
        saveBookings("01 01 2403151230 0000001234", "01 02 2403151730 0000001234", "01 01 2403161230 0000001234");
        recordService.updateStateOfRecord("01 02 2403151730 0000001234", RecordState.SEND);
        fileManagerScheduler.automatedEmail();
        MimeMessage mail = greenMail.getReceivedMessages()[0];
        assertEquals("boss@company.test", mail.getAllRecipients()[0].toString());
        assertTrue(mail.getSubject().startsWith("End of shift"));
        assertTrue(mail.getContent().toString().contains("<td>2</td><td>0</td><td>1</td>"));
    }

    @Test
    void deletesBookingsOlderThanThreeMonthsAtLeast() throws Exception {
        // An HR login and token are stored directly, and getbackendversion, where the HR token is
        // checked, is answered once for the delete run.
        ScanLoginRequest login = new ScanLoginRequest();
        login.setUsername("hruser");
        scanLoginService.saveLoginRequest(login);
        ScanLoginResponse token = new ScanLoginResponse();
        token.setToken("hr-1");
        scanLoginService.saveToken(token);
        api.expect(requestTo("http://hr.test/api/getbackendversion")).andRespond(withSuccess());
        String fourMonthsAgo = booking(120);
        String twoMonthsAgo = booking(60);
        saveBookings(fourMonthsAgo, twoMonthsAgo);
        // Even with months set to 1, the 60-day booking survives while the 120-day one goes, so
        // deletion never reaches closer than three months. Asking for three months directly
        // returns true.
        ReflectionTestUtils.setField(deleteScheduler, "months", 1);
        deleteScheduler.automatedDelete();
        assertTrue(recordRepository.findFirstByRaw(fourMonthsAgo).isEmpty());
        assertTrue(recordRepository.findFirstByRaw(twoMonthsAgo).isPresent());
        assertTrue(recordService.autoDeleteRecordsOlderThan(3));
    }

    /**
     * Builds a raw line for the moment daysAgo days before now, with that moment written as
     * yyMMddHHmm between terminal 01, in/out 01 and card 0000001234.
     */
    static String booking(int daysAgo) {
        Date date = Date.from(LocalDateTime.now().minusDays(daysAgo).atZone(ZoneId.systemDefault()).toInstant());
        return "01 01 " + new SimpleDateFormat("yyMMddHHmm").format(date) + " 0000001234";
    }

    /**
     * Replaces every expectation with an update feed that answers the given JSON any number of
     * times.
     */
    void updateFeed(String json) {
        api.reset();
        api.expect(manyTimes(), requestTo("http://updates.test/updatefile")).andRespond(withSuccess(json, MediaType.APPLICATION_JSON));
    }

    @Test
    void anInterruptedUpdateDownloadIsNotKept() throws Exception {
        // The feed points at this short local file while announcing Length 1000, so the download
        // ends short of the announced size.
        Path part = Files.writeString(Path.of("target/update-part.zip"), "part of the update");
        String future = LocalDateTime.now().plusDays(30).withNano(0).toString();
        updateFeed("{\"Status\":1,\"Version\":\"24.03.00.06\",\"Expired\":false,\"EndDate\":\"" + future
                + "\",\"FileUrl\":\"" + part.toUri() + "\",\"Length\":1000}");
        updateScheduler.setIsUpdateInProgress(true);
        updateScheduler.updateCheck();
        try {
            // Waits up to 50 times 100 ms, five seconds in all, for the update run to clear its
            // in-progress flag. After that, no partial zip may remain in tempUpdt.
            for (int i = 0; i < 50 && updateScheduler.isUpdateInProgress(); i++) {
                Thread.sleep(100);
            }
            assertFalse(Files.exists(Path.of("tempUpdt/TimeConnector.zip")));
        } finally {
            FileSystemUtils.deleteRecursively(Path.of("tempUpdt"));
        }
    }

    @Test
    @WithMockUser("admin")
    void updateCheckAcceptsOnlyAnAuthorizedUnexpiredNewerVersion() throws Exception {
        // Accepted case: status 1, not expired, end date 30 days ahead and version 24.03.00.06.
        // The home page then shows the update notice.
        String future = LocalDateTime.now().plusDays(30).withNano(0).toString();
        updateFeed("{\"Status\":1,\"Version\":\"24.03.00.06\",\"Expired\":false,\"EndDate\":\"" + future + "\"}");
        assertTrue(updateScheduler.isUpdateNewerThanCurrentVersion());
        mockMvc.perform(get("/")).andExpect(content().string(containsString("Υπάρχει διαθέσιμη ενημέρωση")));
        String[] refusals = {
                "{\"Status\":6,\"Version\":\"24.03.00.06\"}",
                "{\"Status\":1,\"Version\":\"24.03.00.06\",\"Expired\":true}",
                "{\"Status\":1,\"Version\":\"24.03.00.06\",\"Expired\":false,\"EndDate\":\"" + LocalDateTime.now().minusDays(1).withNano(0) + "\"}",
                "{\"Status\":1,\"Version\":\"24.03.00.04\",\"Expired\":false,\"EndDate\":\"" + future + "\"}"};
        for (String refusal : refusals) {
            updateFeed(refusal);
            assertFalse(updateScheduler.isUpdateNewerThanCurrentVersion(), refusal);
            assertFalse(updateScheduler.isUpdateAvailable());
        }
    }
}
