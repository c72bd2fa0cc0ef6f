/*
 * Drives the web pages through MockMvc and checks views, model attributes, flash messages,
 * redirects, downloads and sent mail for sign-in, the bookings list with its filters and exports,
 * booking state buttons, terminals, mail accounts, users, logs, the update check and the debug
 * post. The class-level mock user "admin" applies to every test except those marked anonymous.
 * Bookings, repositories, the MockMvc instance, the GreenMail server, the mocked REST server and
 * the update scheduler come from the inherited TimeConnectorTest base. Each test seeds its own
 * bookings or accounts before calling the endpoints.
 */
package gr.solsator.bookingservice;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestBuilders.formLogin;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestBuilders.logout;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.security.test.web.servlet.response.SecurityMockMvcResultMatchers.authenticated;
import static org.springframework.security.test.web.servlet.response.SecurityMockMvcResultMatchers.unauthenticated;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrlPattern;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import gr.solsator.bookingservice.enums.RecordState;
import gr.solsator.bookingservice.models.Company;
import gr.solsator.bookingservice.services.LogsService;
import gr.solsator.bookingservice.utils.ExcelHandler;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.test.context.support.WithAnonymousUser;
import org.springframework.security.test.context.support.WithMockUser;
import org.springframework.test.web.client.ExpectedCount;
import org.springframework.test.web.servlet.ResultActions;

@WithMockUser("admin")
class WebPagesTest extends TimeConnectorTest {

    static final String IN_01 = "01 01 2403151230 0000001234";
    static final String OUT_02 = "02 02 2403151330 0000005678";

    @Autowired
    LogsService logsService;

    @Test
    @WithAnonymousUser
    void signInWithTheSeedUserAndSignOut() throws Exception {
        // An anonymous request for the root page is sent to the login page rather than served.
        mockMvc.perform(get("/")).andExpect(redirectedUrlPattern("**/login"));
        mockMvc.perform(get("/login?error")).andExpect(view().name("loginpage")).andExpect(content().string(containsString("Λάθος")));
        // A wrong password returns to /login?error without a session; the seeded admin/admin pair
        // on the next line must sign in.
        mockMvc.perform(formLogin().user("admin").password("wrong")).andExpect(redirectedUrl("/login?error")).andExpect(unauthenticated());
        mockMvc.perform(formLogin().user("admin").password("admin")).andExpect(authenticated().withUsername("admin"));
        mockMvc.perform(logout()).andExpect(redirectedUrl("/login?logout"));
    }

    @Test
    @WithAnonymousUser
    void versionAnswersWithoutLogin() throws Exception {
        // The exact version string is pinned here, so this expectation must change whenever the
        // reported version changes.
        mockMvc.perform(get("/version")).andExpect(content().string("24030005"));
    }

    @Test
    void recordsPageShowsCountersAndTodaysBookings() throws Exception {
        String today = "01 01 " + new SimpleDateFormat("yyMMdd").format(new Date()) + "0700 0000001234";
        saveBookings(IN_01, OUT_02, today);
        // With three bookings and one set to SEND, pending is 2, send is 1, and the success rate
        // is 1 of 3, shown as 33, so the rate is a whole percentage cut down from 33.3.
        recordService.updateStateOfRecord(OUT_02, RecordState.SEND);
        mockMvc.perform(get("/")).andExpect(view().name("records"))
                .andExpect(model().attribute("pendingStateCounter", 2L))
                .andExpect(model().attribute("sendStateCounter", 1L))
                .andExpect(model().attribute("successRateByState", 33L))
                .andExpect(model().attribute("records", hasSize(3)))
                .andExpect(content().string(containsString("Έξοδος")))
                .andExpect(content().string(containsString("data-target=\"#collapseΡυθμίσεις\"")))
                .andExpect(content().string(containsString("<div id=\"collapseΡυθμίσεις\"")));
        mockMvc.perform(get("/records/today")).andExpect(model().attribute("records", hasSize(1)));
    }

    @Test
    void recordsFilterNarrowsByEachParameterAndAllMeansNoFilter() throws Exception {
        saveBookings(IN_01, OUT_02);
        recordService.updateStateOfRecord(OUT_02, RecordState.SEND);
        // Each pair alone must leave exactly one of the two bookings. With from and to both at
        // 13:00, "from" keeps only the 13:30 booking and "to" keeps only the 12:30 one.
        String[][] oneMatch = {{"terminalCode", "02"}, {"inOut", "1"}, {"cardNumber", "0000005678"}, {"recordState", "SEND"},
                {"from", "2024-03-15T13:00"}, {"to", "2024-03-15T13:00"}};
        for (String[] filter : oneMatch) {
            mockMvc.perform(get("/").param(filter[0], filter[1])).andExpect(model().attribute("records", hasSize(1)));
        }
        // "all", "ALL" and empty strings must disable their filters, so both bookings come back.
        // Note that recordState takes upper-case ALL while terminalCode and inOut take lower-case.
        mockMvc.perform(get("/").param("terminalCode", "all").param("inOut", "all").param("recordState", "ALL")
                .param("cardNumber", "").param("from", "").param("to", "")).andExpect(model().attribute("records", hasSize(2)));
    }

    @Test
    void exportsTheBookingsLastShown() throws Exception {
        saveBookings(IN_01, OUT_02);
        MockHttpSession session = new MockHttpSession();
        // The filtered list is tied to this session. The unfiltered request in a fresh session on
        // the next line must not change what this session exports.
        mockMvc.perform(get("/").param("terminalCode", "02").session(session));
        mockMvc.perform(get("/").session(new MockHttpSession()));
        // The text export holds only the terminal 02 booking that the session last showed, not
        // card 1234.
        mockMvc.perform(get("/records/download/txt").session(session)).andExpect(content().contentTypeCompatibleWith(MediaType.TEXT_PLAIN))
                .andExpect(content().string(containsString("0000005678"))).andExpect(content().string(not(containsString("0000001234"))));
        byte[] xlsx = mockMvc.perform(get("/records/download/xlsx").session(session)).andReturn().getResponse().getContentAsByteArray();
        try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
            // Row index 2 of the "Εγγραφές" sheet holds the single exported booking: the card
            // number is in cell 3 and the Greek exit label in cell 1.
            assertEquals("0000005678", workbook.getSheet("Εγγραφές").getRow(2).getCell(3).getStringCellValue());
            assertEquals("Έξοδος", workbook.getSheet("Εγγραφές").getRow(2).getCell(1).getStringCellValue());
        }
    }

    @Test
    void excelCellsAreReadAsTheirText() throws Exception {
        // cellReturnValue turns a numeric cell into its text, giving 12.5 as "12.5" and a whole
        // 12345678901.0 as "12345678901" with no decimal point or exponent. A boolean cell and a
        // formula cell both give "".
        try (XSSFWorkbook workbook = new XSSFWorkbook()) {
            Row row = workbook.createSheet().createRow(0);
            row.createCell(0).setCellValue(12.5);
            row.createCell(1).setCellValue(12345678901.0);
            row.createCell(2).setCellValue(true);
            row.createCell(3).setCellFormula("\"a\"&\"b\"");
            ExcelHandler excelHandler = new ExcelHandler();
            assertEquals("12.5", excelHandler.cellReturnValue(row.getCell(0)));
            assertEquals("12345678901", excelHandler.cellReturnValue(row.getCell(1)));
            assertEquals("", excelHandler.cellReturnValue(row.getCell(2)));
            assertEquals("", excelHandler.cellReturnValue(row.getCell(3)));
        }
    }

    @Test
    void stateButtonsMarkABookingIgnoredOrPending() throws Exception {
        saveBookings(IN_01);
        // The state endpoints take the whole raw line as a path variable. ASSEND and PENDING can
        // be set back and forth, and a raw line with no saved booking (terminal 99) gets 400.
        mockMvc.perform(post("/records/{raw}/states/assend", IN_01).with(csrf())).andExpect(status().isOk());
        assertEquals(RecordState.ASSEND, record(IN_01).getRecordState());
        mockMvc.perform(post("/records/{raw}/states/pending", IN_01).with(csrf())).andExpect(status().isOk());
        assertEquals(RecordState.PENDING, record(IN_01).getRecordState());
        mockMvc.perform(post("/records/{raw}/states/assend", "99 01 2403151230 0000001234").with(csrf())).andExpect(status().isBadRequest());
    }

    @Test
    void manageTerminals() throws Exception {
        mockMvc.perform(post("/clocks").with(csrf()).param("terminalCode", "01").param("terminalDescription", "Είσοδος")
                .param("serialNumber", "SN001")).andExpect(flash().attribute("message", containsString("επιτυχώς")));
        // A second terminal that reuses serial SN001 under another code is refused with the
        // failure message.
        mockMvc.perform(post("/clocks").with(csrf()).param("terminalCode", "02").param("serialNumber", "SN001"))
                .andExpect(flash().attribute("message", containsString("ανεπιτυχώς")));
        // Command and delete endpoints accept only POST; GET gets 405.
        mockMvc.perform(get("/clocks/SN001/command/reboot")).andExpect(status().isMethodNotAllowed());
        mockMvc.perform(get("/clocks/01/delete")).andExpect(status().isMethodNotAllowed());
        mockMvc.perform(post("/clocks/SN001/command/reboot").with(csrf())).andExpect(redirectedUrl("/clocks"));
        mockMvc.perform(get("/clocks")).andExpect(view().name("clocks")).andExpect(model().attribute("clocks", hasSize(1)))
                .andExpect(content().string(containsString("SN001"))).andExpect(content().string(containsString("Ναι")));
        assertEquals("C:132:REBOOT", commandRepository.findAll().get(0).getCommand());
        // Deletion goes by terminal code 01, not by serial, and leaves the clock repository empty.
        mockMvc.perform(post("/clocks/01/delete").with(csrf())).andExpect(flash().attribute("message", containsString("επιτυχώς")));
        assertEquals(0, clockHwRepository.findAll().size());
    }

    @Test
    void manageMailAccountsAndSendATestMail() throws Exception {
        selectMailAccount();
        // The "_smtpAuth" and "_starttlsEnabled" markers let Spring bind those booleans to false
        // when no "smtpAuth" or "starttlsEnabled" value is sent. The address is sent with
        // surrounding spaces, and "selected" makes this the active account.
        mockMvc.perform(post("/emails").with(csrf()).param("email", " other@company.test ").param("password", "other")
                .param("host", "127.0.0.1").param("port", "25").param("protocol", "smtp")
                .param("_smtpAuth", "on").param("_starttlsEnabled", "on").param("selected", "on"))
                .andExpect(flash().attribute("message", containsString("επιτυχώς")));
        // Selecting the new account clears the flag on the account chosen by selectMailAccount, so
        // at most one account is selected. The next line checks that the stored password differs
        // from the plain value.
        assertFalse(mailAccountRepository.findById("timeconnector@company.test").orElseThrow().getSelected());
        assertNotEquals("secret", mailAccountRepository.findById("timeconnector@company.test").orElseThrow().getPassword());
        mockMvc.perform(post("/emails").with(csrf()).param("email", "no-at-sign")).andExpect(flash().attribute("message", containsString("ανεπιτυχώς")));
        // Selecting the first account again also leaves the other account's stored password
        // different from the "other" it was given.
        mockMvc.perform(post("/emails/timeconnector@company.test/select").with(csrf()));
        assertNotEquals("other", mailAccountRepository.findById("other@company.test").orElseThrow().getPassword());
        mockMvc.perform(get("/emails")).andExpect(view().name("mails")).andExpect(model().attribute("mails", hasSize(2)));
        // The test mail goes out through the selected account to GreenMail, where the subject is
        // read back.
        mockMvc.perform(post("/emails/test").with(csrf()).param("email", "someone@company.test"))
                .andExpect(flash().attribute("message", containsString("επιτυχώς")));
        assertEquals("TimeConnector Test Email", greenMail.getReceivedMessages()[0].getSubject());
        mockMvc.perform(post("/emails/other@company.test/delete").with(csrf()));
        assertTrue(mailAccountRepository.findById("other@company.test").isEmpty());
    }

    @Test
    void testMailWithoutASelectedAccountFails() throws Exception {
        // No mail account is selected in this test, so sending the test mail reports failure.
        mockMvc.perform(post("/emails/test").with(csrf()).param("email", "someone@company.test"))
                .andExpect(flash().attribute("message", containsString("ανεπιτυχώς")));
    }

    @Test
    void addedUserIsListedSignsInAndIsDeleted() throws Exception {
        mockMvc.perform(post("/users").with(csrf()).param("username", "maria").param("password", "pass1"))
                .andExpect(flash().attribute("message", containsString("επιτυχώς")));
        mockMvc.perform(get("/users")).andExpect(view().name("users")).andExpect(content().string(containsString("maria")));
        // A duplicate username is not reported through a flash message: the exception escapes
        // perform and fails the request.
        assertThrows(Exception.class, () -> mockMvc.perform(post("/users").with(csrf()).param("username", "maria").param("password", "pass2")));
        // The new user signs in with the password given on creation.
        mockMvc.perform(formLogin().user("maria").password("pass1")).andExpect(authenticated().withUsername("maria"));
        Long id = userRepository.findByUsername("maria").orElseThrow().getId();
        // User deletion, like clock deletion, accepts only POST.
        mockMvc.perform(get("/users/{id}/delete", id)).andExpect(status().isMethodNotAllowed());
        mockMvc.perform(post("/users/{id}/delete", id).with(csrf()));
        assertTrue(userRepository.findByUsername("maria").isEmpty());
    }

    @Test
    void readDownloadAndMailTheLog() throws Exception {
        selectMailAccount();
        Company company = new Company();
        company.setId(1L);
        company.setUsername("hr@company.test");
        companyRepository.save(company);
        mockMvc.perform(get("/logs")).andExpect(view().name("logs")).andExpect(content().string(containsString("Started")));
        mockMvc.perform(get("/logs/download")).andExpect(content().string(containsString("Started")));
        // The request returns at once while the mail is sent in the background, hence the wait of
        // up to 5 seconds for one message.
        mockMvc.perform(get("/send/logs")).andExpect(status().isOk());
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        MimeMessage mail = greenMail.getReceivedMessages()[0];
        assertEquals("logs.assistant@mail.example", mail.getAllRecipients()[0].toString());
        assertTrue(mail.getSubject().contains("user:hr@company.test"));
        // Body part 1 of the multipart mail is the attached spring.log.
        assertEquals("spring.log", ((MimeMultipart) mail.getContent()).getBodyPart(1).getFileName());
        // Calling the service directly returns a future that completes with true within 5 seconds.
        assertTrue(logsService.sendLogsToAssistant().get(5, TimeUnit.SECONDS));
    }

    @Test
    void updateNowShowsTheLoadingPageUntilTheCheckEnds() throws Exception {
        // The update feed answers Status 6 on every call, so the background check may poll it any
        // number of times.
        api.expect(ExpectedCount.manyTimes(), requestTo("http://updates.test/updatefile"))
                .andRespond(withSuccess("{\"Status\":6,\"Version\":\"24.03.00.06\"}", MediaType.APPLICATION_JSON));
        // /update renders the loading page at once while the check runs in the background.
        mockMvc.perform(get("/update")).andExpect(view().name("loading"));
        ResultActions completed = null;
        // Polls /update/completed every 100 ms, up to 50 times (about 5 s), until it answers 200;
        // the first pass always runs, so completed is never null afterwards.
        for (int i = 0; i < 50 && (completed == null || completed.andReturn().getResponse().getStatus() != 200); i++) {
            Thread.sleep(100);
            completed = mockMvc.perform(get("/update/completed"));
        }
        completed.andExpect(status().isOk());
        // A Status 6 answer leaves no update available, yet the in-progress page still renders the
        // loading view.
        assertFalse(updateScheduler.isUpdateAvailable());
        mockMvc.perform(get("/updateInProgressPage")).andExpect(view().name("loading"));
    }

    @Test
    void debugPostOfBookings() throws Exception {
        // /show takes a JSON array of objects that each carry a "raw" booking line and renders the
        // "show" view.
        mockMvc.perform(post("/show").with(csrf()).contentType(MediaType.APPLICATION_JSON).content("[{\"raw\":\"" + IN_01 + "\"}]")).andExpect(status().isOk()).andExpect(view().name("show"));
    }
}
