package gr.solsator.bookingservice;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.security.test.context.support.WithAnonymousUser;
import org.springframework.security.test.context.support.WithMockUser;
import org.springframework.test.web.client.ExpectedCount;
import org.springframework.test.web.servlet.ResultActions;

@WithMockUser("admin")
class WebPagesTest extends TimeConnectorTest {

    static final String IN_01 = "01 01 2403151230 0000001234";
    static final String OUT_02 = "02 02 2403151330 0000005678";

    @Test
    @WithAnonymousUser
    void signInWithTheSeedUserAndSignOut() throws Exception {
        mockMvc.perform(get("/")).andExpect(redirectedUrlPattern("**/login"));
        mockMvc.perform(get("/login?error")).andExpect(view().name("loginpage")).andExpect(content().string(containsString("Λάθος")));
        mockMvc.perform(formLogin().user("admin").password("wrong")).andExpect(redirectedUrl("/login?error")).andExpect(unauthenticated());
        mockMvc.perform(formLogin().user("admin").password("admin")).andExpect(authenticated().withUsername("admin"));
        mockMvc.perform(logout()).andExpect(redirectedUrl("/login?logout"));
    }

    @Test
    @WithAnonymousUser
    void versionAnswersWithoutLogin() throws Exception {
        mockMvc.perform(get("/version")).andExpect(content().string("24030005"));
    }

    @Test
    void recordsPageShowsCountersAndTodaysBookings() throws Exception {
        String today = "01 01 " + new SimpleDateFormat("yyMMdd").format(new Date()) + "0700 0000001234";
        saveBookings(IN_01, OUT_02, today);
        recordService.updateStateOfRecord(OUT_02, RecordState.SEND);
        mockMvc.perform(get("/")).andExpect(view().name("records"))
                .andExpect(model().attribute("pendingStateCounter", 2L))
                .andExpect(model().attribute("sendStateCounter", 1L))
                .andExpect(model().attribute("successRateByState", 33L))
                .andExpect(model().attribute("records", hasSize(3)))
                .andExpect(content().string(containsString("Έξοδος")));
        mockMvc.perform(get("/records/today")).andExpect(model().attribute("records", hasSize(1)));
    }

    @Test
    void recordsFilterNarrowsByEachParameterAndAllMeansNoFilter() throws Exception {
        saveBookings(IN_01, OUT_02);
        recordService.updateStateOfRecord(OUT_02, RecordState.SEND);
        String[][] oneMatch = {{"terminalCode", "02"}, {"inOut", "1"}, {"cardNumber", "0000005678"}, {"recordState", "SEND"},
                {"from", "2024-03-15T13:00"}, {"to", "2024-03-15T13:00"}};
        for (String[] filter : oneMatch) {
            mockMvc.perform(get("/").param(filter[0], filter[1])).andExpect(model().attribute("records", hasSize(1)));
        }
        mockMvc.perform(get("/").param("terminalCode", "all").param("inOut", "all").param("recordState", "ALL")
                .param("cardNumber", "").param("from", "").param("to", "")).andExpect(model().attribute("records", hasSize(2)));
    }

    @Test
    void exportsTheBookingsLastShown() throws Exception {
        saveBookings(IN_01, OUT_02);
        mockMvc.perform(get("/").param("terminalCode", "02"));
        mockMvc.perform(get("/records/download/txt")).andExpect(content().contentTypeCompatibleWith(MediaType.TEXT_PLAIN))
                .andExpect(content().string(containsString("0000005678"))).andExpect(content().string(not(containsString("0000001234"))));
        byte[] xlsx = mockMvc.perform(get("/records/download/xlsx")).andReturn().getResponse().getContentAsByteArray();
        try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
            assertEquals("0000005678", workbook.getSheet("Εγγραφές").getRow(2).getCell(3).getStringCellValue());
            assertEquals("Έξοδος", workbook.getSheet("Εγγραφές").getRow(2).getCell(1).getStringCellValue());
        }
    }

    @Test
    void stateButtonsMarkABookingIgnoredOrPending() throws Exception {
        saveBookings(IN_01);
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
        mockMvc.perform(post("/clocks").with(csrf()).param("terminalCode", "02").param("serialNumber", "SN001"))
                .andExpect(flash().attribute("message", containsString("ανεπιτυχώς")));
        mockMvc.perform(get("/clocks/SN001/command/reboot")).andExpect(redirectedUrl("/clocks"));
        mockMvc.perform(get("/clocks")).andExpect(view().name("clocks")).andExpect(model().attribute("clocks", hasSize(1)))
                .andExpect(content().string(containsString("SN001"))).andExpect(content().string(containsString("Ναι")));
        assertEquals("C:132:REBOOT", commandRepository.findAll().get(0).getCommand());
        mockMvc.perform(get("/clocks/01/delete")).andExpect(flash().attribute("message", containsString("επιτυχώς")));
        assertEquals(0, clockHwRepository.findAll().size());
    }

    @Test
    void manageMailAccountsAndSendATestMail() throws Exception {
        mockMvc.perform(post("/emails").with(csrf()).param("email", " timeconnector@company.test ").param("password", "secret")
                .param("host", "127.0.0.1").param("port", String.valueOf(greenMail.getSmtp().getPort())).param("protocol", "smtp")
                .param("_smtpAuth", "on").param("_starttlsEnabled", "on").param("_selected", "on"))
                .andExpect(flash().attribute("message", containsString("επιτυχώς")));
        assertFalse(mailAccountRepository.findById("timeconnector@company.test").orElseThrow().getSelected());
        mockMvc.perform(post("/emails").with(csrf()).param("email", "no-at-sign")).andExpect(flash().attribute("message", containsString("ανεπιτυχώς")));
        mockMvc.perform(get("/emails/timeconnector@company.test/select"));
        mockMvc.perform(get("/emails")).andExpect(view().name("mails")).andExpect(model().attribute("mails", hasSize(1)));
        mockMvc.perform(post("/emails/test").with(csrf()).param("email", "someone@company.test"))
                .andExpect(flash().attribute("message", containsString("επιτυχώς")));
        assertEquals("TimeConnector Test Email", greenMail.getReceivedMessages()[0].getSubject());
        mockMvc.perform(get("/emails/timeconnector@company.test/delete"));
        assertTrue(mailAccountRepository.findAll().isEmpty());
    }

    @Test
    void testMailWithoutASelectedAccountFails() throws Exception {
        mockMvc.perform(post("/emails/test").with(csrf()).param("email", "someone@company.test"))
                .andExpect(flash().attribute("message", containsString("ανεπιτυχώς")));
    }

    @Test
    void addedUserIsListedSignsInAndIsDeleted() throws Exception {
        mockMvc.perform(post("/users").with(csrf()).param("username", "maria").param("password", "pass1"))
                .andExpect(flash().attribute("message", containsString("επιτυχώς")));
        mockMvc.perform(get("/users")).andExpect(view().name("users")).andExpect(content().string(containsString("maria")));
        assertThrows(Exception.class, () -> mockMvc.perform(post("/users").with(csrf()).param("username", "maria").param("password", "pass2")));
        mockMvc.perform(formLogin().user("maria").password("pass1")).andExpect(authenticated().withUsername("maria"));
        mockMvc.perform(get("/users/{id}/delete", userRepository.findByUsername("maria").orElseThrow().getId()));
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
        mockMvc.perform(get("/send/logs")).andExpect(status().isOk());
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        MimeMessage mail = greenMail.getReceivedMessages()[0];
        assertEquals("logs.assistant@mail.example", mail.getAllRecipients()[0].toString());
        assertTrue(mail.getSubject().contains("user:hr@company.test"));
        assertEquals("spring.log", ((MimeMultipart) mail.getContent()).getBodyPart(1).getFileName());
    }

    @Test
    void updateNowShowsTheLoadingPageUntilTheCheckEnds() throws Exception {
        api.expect(ExpectedCount.manyTimes(), requestTo("http://updates.test/updatefile"))
                .andRespond(withSuccess("{\"Status\":6,\"Version\":\"24.03.00.06\"}", MediaType.APPLICATION_JSON));
        mockMvc.perform(get("/update")).andExpect(view().name("loading"));
        ResultActions completed = null;
        for (int i = 0; i < 50 && (completed == null || completed.andReturn().getResponse().getStatus() != 200); i++) {
            Thread.sleep(100);
            completed = mockMvc.perform(get("/update/completed"));
        }
        completed.andExpect(status().isOk());
        assertFalse(updateScheduler.isUpdateAvailable());
        mockMvc.perform(get("/updateInProgressPage")).andExpect(view().name("loading"));
    }

    @Test
    void debugPostOfBookings() throws Exception {
        mockMvc.perform(post("/show").with(csrf())).andExpect(status().isOk()).andExpect(view().name("show"));
    }
}
