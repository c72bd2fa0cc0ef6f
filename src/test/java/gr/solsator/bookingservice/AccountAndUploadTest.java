/*
 * Tests the account sign-in pages and the upload of bookings against two outside APIs: the one at
 * smart.test is reached by email and password, and the one at hr.test by username, password, afm
 * and code. Each test first registers what the mocked APIs expect and answer. It then drives the
 * web pages through MockMvc or calls the login services and the upload scheduler directly. Finally
 * it reads the saved bookings, tokens and mails back. The upload tests share five booking lines
 * and one final check, so both APIs are held to the same mapping from answer to booking state.
 */
package gr.solsator.bookingservice;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasSize;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.client.ExpectedCount.manyTimes;
import static org.springframework.test.web.client.ExpectedCount.times;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.jsonPath;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withRawStatus;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withServerError;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withStatus;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import gr.solsator.bookingservice.enums.RecordState;
import gr.solsator.bookingservice.repositories.CompanyLoginResponseRepository;
import gr.solsator.bookingservice.schedulers.FileManagerScheduler;
import gr.solsator.bookingservice.services.CompanyLoginResponseService;
import gr.solsator.bookingservice.services.EpsilonLoginService;
import gr.solsator.bookingservice.services.LoginService;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.test.context.support.WithMockUser;
import org.springframework.test.web.client.ResponseActions;

/**
 * Every request here runs as the signed-in user admin, which the security chain needs for every
 * page except /iclock and /version.
 */
@WithMockUser("admin")
class AccountAndUploadTest extends TimeConnectorTest {

    /**
     * Booking lines follow the layout terminal, in/out, yyMMddHHmm, card. This one is terminal 01,
     * in/out 01, 12:30 on 15 March 2024 and card 0000001234, which clocking() expects to arrive as
     * terminal 01, in/out 1 and dt 2024-03-15T12:30.
     */
    static final String KNOWN = "01 01 2403151230 0000001234";
    /**
     * Differs from the known line only in terminal 02, which answerRefusals() answers with the
     * missing-terminal refusal. Each line has its own minute, so all five raw lines stay distinct
     * and are saved as five records.
     */
    static final String UNKNOWN_TERMINAL = "02 01 2403151231 0000001234";
    static final String UNKNOWN_EMPLOYEE = "01 02 2403151232 0000009999";
    /**
     * Cards 0000005555 and 0000007777 get a server error and an unrecognised 406 refusal, the two
     * outcomes that leave a booking unsettled and listed in the failure mail.
     */
    static final String SERVER_ERROR = "01 01 2403151233 0000005555";
    static final String UNKNOWN_REFUSAL = "01 01 2403151234 0000007777";

    @Autowired
    FileManagerScheduler fileManagerScheduler;
    @Autowired
    LoginService loginService;
    @Autowired
    EpsilonLoginService epsilonLoginService;
    @Autowired
    CompanyLoginResponseService companyLoginResponseService;
    @Autowired
    CompanyLoginResponseRepository companyLoginResponseRepository;

    /**
     * Builds the token part of a sign-in answer without the closing brace, so callers can append
     * more fields or just the brace. The refresh token is refresh- plus the jwt, e.g.
     * refresh-jwt-1, which the refresh test looks for.
     */
    static String smartTokens(String jwt) {
        return "{\"jwt\":\"" + jwt + "\",\"jwtRefreshToken\":\"refresh-" + jwt + "\"";
    }

    /**
     * The sign-in answer may be requested any number of times. It offers the single subscription
     * CTA-1, whose url2 and identifier the upload tests expect back as the host of the clocking
     * URL and as the x-tenant-id header.
     */
    void smartLoginAnswers(String jwt) {
        api.expect(manyTimes(), requestTo("http://smart.test/api/account/login")).andExpect(jsonPath("$.email").value("hr@company.test"))
                .andRespond(withSuccess(smartTokens(jwt) + ",\"subscriptions\":[{\"appIdentifier\":\"CTA-1\",\"name\":\"Demo\",\"url2\":\"http://clocking.test/\"}]}",
                        MediaType.APPLICATION_JSON));
    }

    /**
     * Signs in with email and password, checks that the flash message does not reappear on the
     * next page load, then selects subscription CTA-1. Token validation is answered with success
     * however often it is called.
     */
    void smartSignIn() throws Exception {
        smartLoginAnswers("jwt-1");
        api.expect(manyTimes(), requestTo("http://smart.test/api/token/validate")).andRespond(withSuccess());
        mockMvc.perform(post("/accountlogin").with(csrf()).param("email", "hr@company.test").param("password", "secret"))
                .andExpect(flash().attribute("message", containsString("επιτυχώς")));
        // A flash attribute lives for one redirect only, so a plain GET must not show the message
        // again.
        mockMvc.perform(get("/accountlogin")).andExpect(model().attributeDoesNotExist("message"));
        mockMvc.perform(post("/accountlogin/select/subscription/CTA-1").with(csrf()));
    }

    /**
     * Signs in by username with afm and code. The token hr-1 is then checked through
     * getbackendversion, which must carry it as a Bearer header.
     */
    void hrSignIn() throws Exception {
        api.expect(manyTimes(), requestTo("http://hr.test/api/signin")).andRespond(withSuccess("{\"token\":\"hr-1\",\"refresh\":\"r-1\"}", MediaType.APPLICATION_JSON));
        api.expect(manyTimes(), requestTo("http://hr.test/api/getbackendversion")).andExpect(header("Authorization", "Bearer hr-1")).andRespond(withSuccess());
        mockMvc.perform(post("/accountlogin").with(csrf()).param("username", "hruser").param("password", "secret").param("afm", "123").param("code", "1"))
                .andExpect(flash().attribute("message", containsString("επιτυχώς")));
    }

    @Test
    void smartErganiSignInSubscriptionAndSignOut() throws Exception {
        selectMailAccount();
        smartSignIn();
        // The stored jwt is not the plain jwt-1, yet the service later hands out plain values, so
        // tokens are kept in another form in the database.
        assertNotEquals("jwt-1", companyLoginResponseRepository.findById(1).orElseThrow().getJwt());
        assertEquals("hr@company.test", loginService.company().getUsername());
        mockMvc.perform(get("/accountlogin")).andExpect(model().attribute("isTokenValid", true))
                .andExpect(model().attribute("subscriptions", hasSize(1)))
                .andExpect(content().string(containsString("Smart Ergani API<br/>με λογαριασμό:<br/>Demo")));
        mockMvc.perform(post("/accountlogin/logout").with(csrf())).andExpect(flash().attribute("message", containsString("επιτυχώς")));
        // After sign-out no token answer is stored, so the service returns null.
        assertNull(companyLoginResponseService.companyLoginResponse());
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        assertEquals("boss@company.test", greenMail.getReceivedMessages()[0].getAllRecipients()[0].toString());
    }

    /**
     * Each API is expected exactly once and refuses with 401. The email form goes to smart.test
     * and the username form to hr.test, and both end with the failure flash message.
     */
    @Test
    void wrongApiPasswordIsRefused() throws Exception {
        api.expect(requestTo("http://smart.test/api/account/login")).andRespond(withStatus(HttpStatus.UNAUTHORIZED));
        api.expect(requestTo("http://hr.test/api/signin")).andRespond(withStatus(HttpStatus.UNAUTHORIZED));
        mockMvc.perform(post("/accountlogin").with(csrf()).param("email", "hr@company.test").param("password", "wrong"))
                .andExpect(flash().attribute("message", containsString("ανεπιτυχώς")));
        mockMvc.perform(post("/accountlogin").with(csrf()).param("username", "hruser").param("password", "wrong"))
                .andExpect(flash().attribute("message", containsString("ανεπιτυχώς")));
        // After both refusals no company is selected, which companySelected() reports as -1.
        assertEquals(-1, loginService.companySelected());
    }

    @Test
    void uploadsToSmartErganiAndSetsStatesFromItsAnswers() throws Exception {
        selectMailAccount();
        // Registered before sign-in so that the later upload of the known line finds it. The
        // smart.test upload must carry tenant CTA-1 and sends in/out as the number 1, and a 202
        // answer leaves the booking SEND.
        clocking("http://clocking.test/services/clocking/api/cardFromTerminal", "$.io", 1).andExpect(header("x-tenant-id", "CTA-1"))
                .andRespond(withStatus(HttpStatus.ACCEPTED));
        answerRefusals("http://clocking.test/services/clocking/api/cardFromTerminal");
        smartSignIn();
        saveBookings(KNOWN, UNKNOWN_TERMINAL, UNKNOWN_EMPLOYEE, SERVER_ERROR, UNKNOWN_REFUSAL);
        // Calls the scheduled upload directly, which sends the five pending bookings to the
        // signed-in API.
        fileManagerScheduler.scheduledDeploy();
        assertStatesAndFailureMail();
    }

    @Test
    void uploadsToEpsilonHrAndSetsStatesFromItsAnswers() throws Exception {
        selectMailAccount();
        // The hr.test upload sends in/out as the string 1 and must carry api-version 1.0; a plain
        // 200 answer leaves the booking SEND.
        clocking("http://hr.test/card/clock", "$.inout", "1").andExpect(header("api-version", "1.0")).andRespond(withSuccess());
        answerRefusals("http://hr.test/card/clock");
        hrSignIn();
        saveBookings(KNOWN, UNKNOWN_TERMINAL, UNKNOWN_EMPLOYEE, SERVER_ERROR, UNKNOWN_REFUSAL);
        fileManagerScheduler.scheduledDeploy();
        assertStatesAndFailureMail();
    }

    /**
     * Shared matcher for the known line's upload. Only a request with terminal 01, card
     * 0000001234, the given in/out and dt 2024-03-15T12:30 matches, so the other four lines fall
     * to answerRefusals().
     */
    ResponseActions clocking(String url, String inOutPath, Object inOut) {
        return api.expect(requestTo(url)).andExpect(jsonPath("$.terminal").value("01")).andExpect(jsonPath("$.card").value("0000001234"))
                .andExpect(jsonPath(inOutPath).value(inOut)).andExpect(jsonPath("$.dt").value("2024-03-15T12:30"));
    }

    /**
     * Each refusal is expected exactly once and is picked by one field: terminal 02, or card
     * 0000009999, 0000005555 or 0000007777. With unordered matching, each answer reaches the right
     * line whatever order the upload uses.
     */
    void answerRefusals(String url) {
        api.expect(requestTo(url)).andExpect(jsonPath("$.terminal").value("02"))
                .andRespond(withRawStatus(406).body("{\"message\":\"Το τερματικό δεν υπάρχει\"}").contentType(MediaType.APPLICATION_JSON));
        api.expect(requestTo(url)).andExpect(jsonPath("$.card").value("0000009999"))
                .andRespond(withRawStatus(406).body("{\"message\":\"Ο εργαζόμενος δεν υπάρχει\"}").contentType(MediaType.APPLICATION_JSON));
        api.expect(requestTo(url)).andExpect(jsonPath("$.card").value("0000005555")).andRespond(withServerError());
        api.expect(requestTo(url)).andExpect(jsonPath("$.card").value("0000007777"))
                .andRespond(withRawStatus(406).body("{\"message\":\"Άγνωστη απάντηση\"}").contentType(MediaType.APPLICATION_JSON));
    }

    void assertStatesAndFailureMail() throws Exception {
        // verify() fails the test if any expected request was never sent, e.g. a refusal line the
        // scheduler skipped.
        api.verify();
        assertEquals(RecordState.SEND, record(KNOWN).getRecordState());
        assertEquals(RecordState.NOTFOUNDTERMINAL, record(UNKNOWN_TERMINAL).getRecordState());
        assertEquals(RecordState.NOTFOUNDEMPLOYEE, record(UNKNOWN_EMPLOYEE).getRecordState());
        // A server error leaves the booking PENDING for a later run and counts one attempt. The
        // unrecognised refusal also counts one attempt, while the terminal refusal counts none.
        assertEquals(RecordState.PENDING, record(SERVER_ERROR).getRecordState());
        assertEquals(1, record(SERVER_ERROR).getSendAttempts());
        assertEquals(1, record(UNKNOWN_REFUSAL).getSendAttempts());
        assertEquals(0, record(UNKNOWN_TERMINAL).getSendAttempts());
        // Exactly one mail, titled Failed upload records, names both unsettled cards. The count
        // check shows there is one mail for the run, not one per booking.
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        MimeMessage mail = greenMail.getReceivedMessages()[0];
        assertEquals("Failed upload records", mail.getSubject());
        assertTrue(mail.getContent().toString().contains("0000005555"));
        assertTrue(mail.getContent().toString().contains("0000007777"));
        assertEquals(1, greenMail.getReceivedMessages().length);
    }

    @Test
    void unavailableSmartErganiIsShownInTheMenu() throws Exception {
        // A 503 from the clocking API counts one send attempt and makes the home page show the
        // maintenance notice text.
        api.expect(requestTo("http://clocking.test/services/clocking/api/cardFromTerminal")).andRespond(withStatus(HttpStatus.SERVICE_UNAVAILABLE));
        smartSignIn();
        saveBookings(KNOWN);
        fileManagerScheduler.scheduledDeploy();
        assertEquals(1, record(KNOWN).getSendAttempts());
        mockMvc.perform(get("/")).andExpect(content().string(containsString("προγραμματισμένη αναβάθμιση")));
    }

    /**
     * The login calls succeed but validation and refresh always answer 401, so both sign-in forms
     * end with the failure message instead of retrying without end.
     */
    @Test
    void signInWhoseTokenNeverValidatesEnds() throws Exception {
        smartLoginAnswers("jwt-1");
        api.expect(manyTimes(), requestTo("http://smart.test/api/token/validate")).andRespond(withStatus(HttpStatus.UNAUTHORIZED));
        api.expect(manyTimes(), requestTo("http://smart.test/api/token/refresh")).andRespond(withStatus(HttpStatus.UNAUTHORIZED));
        api.expect(manyTimes(), requestTo("http://hr.test/api/signin")).andRespond(withSuccess("{\"token\":\"hr-1\"}", MediaType.APPLICATION_JSON));
        api.expect(manyTimes(), requestTo("http://hr.test/api/getbackendversion")).andRespond(withStatus(HttpStatus.UNAUTHORIZED));
        api.expect(manyTimes(), requestTo("http://hr.test/api/refreshtoken")).andRespond(withStatus(HttpStatus.UNAUTHORIZED));
        mockMvc.perform(post("/accountlogin").with(csrf()).param("email", "hr@company.test").param("password", "secret"))
                .andExpect(flash().attribute("message", containsString("ανεπιτυχώς")));
        mockMvc.perform(post("/accountlogin").with(csrf()).param("username", "hruser").param("password", "secret"))
                .andExpect(flash().attribute("message", containsString("ανεπιτυχώς")));
    }

    @Test
    void invalidSmartTokenIsRefreshed() throws Exception {
        smartSignIn();
        // reset() drops the sign-in expectations, so each request registered below must be met
        // exactly once.
        api.reset();
        api.expect(requestTo("http://smart.test/api/token/validate")).andRespond(withStatus(HttpStatus.UNAUTHORIZED));
        // The refresh request carries refresh-jwt-1 from smartTokens("jwt-1"). The answer's jwt-2
        // replaces the stored token, and isTokenValid() reports true.
        api.expect(requestTo("http://smart.test/api/token/refresh")).andExpect(jsonPath("$.refreshToken").value("refresh-jwt-1"))
                .andRespond(withSuccess(smartTokens("jwt-2") + "}", MediaType.APPLICATION_JSON));
        assertTrue(loginService.isTokenValid());
        assertEquals("jwt-2", companyLoginResponseService.companyLoginResponse().getJwt());
    }

    @Test
    void failedSmartRefreshFallsBackToANewSignIn() throws Exception {
        smartSignIn();
        api.reset();
        api.expect(requestTo("http://smart.test/api/token/validate")).andRespond(withStatus(HttpStatus.UNAUTHORIZED));
        // Refresh is tried exactly five times before the service signs in again, gets jwt-3 and
        // validates it. The first validate expectation answers 401, and the second, used after the
        // new sign-in, answers success.
        api.expect(times(5), requestTo("http://smart.test/api/token/refresh")).andRespond(withStatus(HttpStatus.UNAUTHORIZED));
        smartLoginAnswers("jwt-3");
        api.expect(requestTo("http://smart.test/api/token/validate")).andRespond(withSuccess());
        assertTrue(epsilonLoginService.isTokenValid());
        assertEquals("jwt-3", companyLoginResponseService.companyLoginResponse().getJwt());
    }

    @Test
    void invalidHrTokenIsRefreshed() throws Exception {
        hrSignIn();
        api.reset();
        api.expect(requestTo("http://hr.test/api/getbackendversion")).andRespond(withStatus(HttpStatus.UNAUTHORIZED));
        // The refresh request sends the stored refresh value r-1, and the new token hr-2 ends up
        // in ScanLoginService.
        api.expect(requestTo("http://hr.test/api/refreshtoken")).andExpect(jsonPath("$.refresh").value("r-1"))
                .andRespond(withSuccess("{\"token\":\"hr-2\",\"refresh\":\"r-2\"}", MediaType.APPLICATION_JSON));
        assertTrue(loginService.isTokenValid());
        assertEquals("hr-2", scanLoginService.scanLoginResponse().getToken());
    }

    @Test
    void failedHrRefreshFallsBackToANewSignIn() throws Exception {
        hrSignIn();
        api.reset();
        api.expect(requestTo("http://hr.test/api/getbackendversion")).andRespond(withStatus(HttpStatus.UNAUTHORIZED));
        // Five refused refreshes are followed by a fresh sign-in that returns hr-3 without a
        // refresh value, which getbackendversion then accepts.
        api.expect(times(5), requestTo("http://hr.test/api/refreshtoken")).andRespond(withStatus(HttpStatus.UNAUTHORIZED));
        api.expect(requestTo("http://hr.test/api/signin")).andRespond(withSuccess("{\"token\":\"hr-3\"}", MediaType.APPLICATION_JSON));
        api.expect(requestTo("http://hr.test/api/getbackendversion")).andRespond(withSuccess());
        assertTrue(scanLoginService.isTokenValid());
        assertEquals("hr-3", scanLoginService.scanLoginResponse().getToken());
    }
}
