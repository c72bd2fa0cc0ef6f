/*
 * Base for all the tests: one shared application context, a clean database and mailbox before each
 * test, and helpers that save a mail account, save booking lines and look a booking up by its raw
 * line.
 */
package gr.solsator.bookingservice;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import gr.solsator.bookingservice.models.MailAccount;
import gr.solsator.bookingservice.models.Record;
import gr.solsator.bookingservice.repositories.ClockHwRepository;
import gr.solsator.bookingservice.repositories.CommandRepository;
import gr.solsator.bookingservice.repositories.CompanyLoginRequestRepository;
import gr.solsator.bookingservice.repositories.CompanyRepository;
import gr.solsator.bookingservice.repositories.MailAccountRepository;
import gr.solsator.bookingservice.repositories.RecordRepository;
import gr.solsator.bookingservice.repositories.UserRepository;
import gr.solsator.bookingservice.schedulers.UpdateScheduler;
import gr.solsator.bookingservice.services.CompanyLoginResponseService;
import gr.solsator.bookingservice.services.MailAccountService;
import gr.solsator.bookingservice.services.RecordService;
import gr.solsator.bookingservice.services.ScanLoginService;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.client.RestTemplate;

/**
 * The application as it starts, on H2 in memory, with its timers held (the tests call the scheduled
 * methods themselves), the outside APIs as a MockRestServiceServer on its RestTemplate and mail to GreenMail.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
public abstract class TimeConnectorTest {

    /**
     * Started once in a static block so its SMTP server runs before any test saves a mail account
     * pointing at its port. Authentication is off so the account can send without a login.
     */
    protected static final GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort())
            .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());

    static {
        greenMail.start();
    }

    /**
     * Replaces the bean named taskScheduler; the name must match for the real scheduler to be
     * swapped out.
     */
    @MockBean(name = "taskScheduler")
    TaskScheduler taskScheduler;

    @Autowired
    protected MockMvc mockMvc;
    @Autowired
    protected RestTemplate restTemplate;
    @Autowired
    protected RecordService recordService;
    @Autowired
    protected RecordRepository recordRepository;
    @Autowired
    protected ClockHwRepository clockHwRepository;
    @Autowired
    CommandRepository commandRepository;
    @Autowired
    CompanyLoginResponseService companyLoginResponseService;
    @Autowired
    CompanyLoginRequestRepository companyLoginRequestRepository;
    @Autowired
    CompanyRepository companyRepository;
    @Autowired
    ScanLoginService scanLoginService;
    @Autowired
    protected MailAccountRepository mailAccountRepository;
    @Autowired
    MailAccountService mailAccountService;
    @Autowired
    protected UserRepository userRepository;
    @Autowired
    protected UpdateScheduler updateScheduler;

    protected MockRestServiceServer api;

    /**
     * Deleting before each test rather than after also clears whatever a failed test left behind.
     */
    @BeforeEach
    void cleanState() throws Exception {
        recordRepository.deleteAll();
        commandRepository.deleteAll();
        clockHwRepository.deleteAll();
        companyLoginResponseService.deleteCompanyLoginResponse();
        scanLoginService.deleteLogin();
        companyLoginRequestRepository.deleteAll();
        companyRepository.deleteAll();
        mailAccountRepository.deleteAll();
        // Every user except admin is removed; admin is the name used by @WithMockUser in the
        // tests.
        userRepository.findAll().stream().filter(user -> !user.getUsername().equals("admin")).forEach(userRepository::delete);
        // Cleared so an update flag set by one test does not carry into the next.
        updateScheduler.setIsUpdateInProgress(false);
        greenMail.purgeEmailFromAllMailboxes();
        // A fresh server per test drops earlier expectations. Unordered matching lets each
        // booking's request meet its own expectation whatever order the upload sends them in.
        api = MockRestServiceServer.bindTo(restTemplate).ignoreExpectOrder(true).build();
    }

    /** the mail account that the service sends from, on GreenMail */
    protected void selectMailAccount() {
        MailAccount mailAccount = new MailAccount();
        mailAccount.setEmail("timeconnector@company.test");
        mailAccount.setPassword("secret");
        mailAccount.setHost("127.0.0.1");
        // The dynamic port chosen when GreenMail started.
        mailAccount.setPort(greenMail.getSmtp().getPort());
        mailAccount.setProtocol("smtp");
        // No SMTP auth or STARTTLS, matching GreenMail's disabled authentication; selected marks
        // this as the sending account.
        mailAccount.setSmtpAuth(false);
        mailAccount.setStarttlsEnabled(false);
        mailAccount.setSelected(true);
        mailAccountService.saveMailAccount(mailAccount);
    }

    /** saves booking lines as the booking file import does */
    protected void saveBookings(String... lines) {
        // Too-short or malformed lines are dropped and repeated lines are saved once, as
        // RecordServiceTest shows.
        recordService.saveRecords(List.of(lines), true);
    }

    protected Record record(String raw) {
        // Throws NoSuchElementException, failing the test, when no booking has this exact raw
        // line.
        return recordRepository.findFirstByRaw(raw).orElseThrow();
    }
}
