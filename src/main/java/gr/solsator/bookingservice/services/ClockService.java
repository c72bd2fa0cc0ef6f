/*
 * Manages registered time clocks, each stored under its terminal code with an optional serial
 * number that no other clock may share, and turns their ATTLOG uploads into booking lines.
 * saveClock and deleteClockById check their input and confirm the outcome by checking again
 * whether the row exists. saveOrUpdateClock records where and when a known serial number last
 * called in. convertRawToRecord finds the clock by serial number and reformats each valid
 * tab-separated line. It writes the batch to a file through WriteFileService, then passes the same
 * lines to RecordService.
 */
package gr.solsator.bookingservice.services;

import gr.solsator.bookingservice.models.ClockHw;
import gr.solsator.bookingservice.repositories.ClockHwRepository;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ClockService {

    Logger log = LoggerFactory.getLogger(ClockService.class);

    @Autowired
    ClockHwRepository clockHwRepository;

    @Autowired
    RecordService recordService;

    @Autowired
    WriteFileService writeFileService;

    /**
     * Fixed width of card numbers: shorter pins are left-padded with zeros to this width, and
     * longer ones are rejected in convertRawToRecord.
     */
    @Value("${card.length}")
    Integer cardLength;

    public List<ClockHw> allClocks() {
        return clockHwRepository.findAll();
    }

    public ClockHw findClockWithCode(String terminalCode) {
        // Returns null rather than an empty Optional when no clock has this terminal code.
        return clockHwRepository.findFirstByTerminalCode(terminalCode).orElse(null);
    }

    /**
     * saves a clock, unless its serial number belongs to another clock
     * @return true or false according to the action
     */
    public Boolean saveClock(ClockHw clockHw) {
        if (clockHw.getTerminalCode() == null || clockHw.getTerminalCode().isBlank()) {
            return false;
        }
        // A blank serial number is stored as null, so the duplicate check below is skipped and
        // blank serials are never matched against each other.
        if (clockHw.getSerialNumber() != null && clockHw.getSerialNumber().isBlank()) {
            clockHw.setSerialNumber(null);
        }
        if (clockHw.getSerialNumber() != null) {
            Optional<ClockHw> sameSerialNumber = clockHwRepository.findClockHwBySerialNumberEquals(clockHw.getSerialNumber());
            // Saving a clock again with its own serial number is allowed; only a match held by a
            // different terminal code is refused.
            if (sameSerialNumber.isPresent() && !sameSerialNumber.get().getTerminalCode().equals(clockHw.getTerminalCode())) {
                log.error("Serial number " + clockHw.getSerialNumber() + " belongs to terminal " + sameSerialNumber.get().getTerminalCode());
                return false;
            }
        }
        clockHwRepository.save(clockHw);
        log.info("Saved terminal " + clockHw.getTerminalCode());
        // Success means a row whose id is the terminal code exists after the save.
        return clockHwRepository.existsById(clockHw.getTerminalCode());
    }

    public Boolean deleteClockById(String terminalCode) {
        if (!clockHwRepository.existsById(terminalCode)) {
            return false;
        }
        clockHwRepository.deleteById(terminalCode);
        log.info("Deleted terminal " + terminalCode);
        // True only when the row is gone after the delete.
        return !clockHwRepository.existsById(terminalCode);
    }

    /**
     * keeps the ip address and the time of the last contact of the clock with this serial number
     */
    @Transactional
    public void saveOrUpdateClock(String serialNumber, HttpServletRequest request) {
        Optional<ClockHw> clockHw = clockHwRepository.findClockHwBySerialNumberEquals(serialNumber);
        if (clockHw.isEmpty()) {
            log.warn("Not registered clock with serial number " + serialNumber);
            return;
        }
        // getRemoteAddr gives the immediate peer, so a clock behind a proxy is recorded with the
        // proxy's address.
        clockHw.get().setIpAddress(request.getRemoteAddr());
        clockHw.get().setLastCommunicationTime(new Date());
        clockHwRepository.save(clockHw.get());
    }

    /**
     * turns the lines of an ATTLOG upload (pin, date time, status, ...) into booking lines and saves them
     * @return the answer to the clock
     */
    public String convertRawToRecord(String body, String serialNumber) {
        Optional<ClockHw> clockHw = clockHwRepository.findClockHwBySerialNumberEquals(serialNumber);
        if (clockHw.isEmpty()) {
            log.error("Bookings from not registered clock " + serialNumber);
            return "ERROR: unknown terminal";
        }
        // SimpleDateFormat keeps mutable state, so fresh instances are created on each call
        // instead of being shared between requests.
        SimpleDateFormat clockFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat bookingFormat = new SimpleDateFormat("yyMMddHHmm");
        List<String> bookings = new ArrayList<>();
        // Lines may end in LF or CRLF; each is expected to hold tab-separated pin, date time and
        // status, and any further fields are ignored.
        for (String line : body.split("\\r?\\n")) {
            String[] fields = line.split("\t");
            // With cardLength 8, a nine-digit pin or a line with fewer than three fields is logged
            // and skipped.
            if (fields.length < 3 || fields[0].trim().length() > cardLength) {
                log.error("Wrong clock data " + line);
                continue;
            }
            try {
                // The clock status is shifted up by one: status 0 becomes type 1 and status 8
                // becomes type 9, and anything outside 0 to 8 is rejected below.
                int inOut = Integer.parseInt(fields[2].trim()) + 1;
                if (inOut < 1 || inOut > 9) {
                    log.error("Wrong clock status " + line);
                    continue;
                }
                // A clock time in yyyy-MM-dd HH:mm:ss form is reduced to yyMMddHHmm, so the
                // seconds are dropped.
                String date = bookingFormat.format(clockFormat.parse(fields[1].trim()));
                // With cardLength 8, pin 123 becomes 00000123.
                String card = "0".repeat(cardLength - fields[0].trim().length()) + fields[0].trim();
                // The literal 0 plus a single-digit type always gives a two-digit field, so every
                // line reads terminal code, type such as 01, minute timestamp and padded card,
                // separated by spaces.
                bookings.add(clockHw.get().getTerminalCode() + " 0" + inOut + " " + date + " " + card);
            } catch (ParseException | NumberFormatException e) {
                log.error("Wrong clock data " + line);
            }
        }
        try {
            // The file gets one line per booking, each ending with the platform line separator; an
            // empty batch passes an empty string.
            writeFileService.writeFile(bookings.stream().map(booking -> booking + System.lineSeparator()).collect(Collectors.joining()));
        } catch (IOException e) {
            log.error("Failed to write clock bookings to file " + e.getMessage());
        }
        // Records are saved whether or not the file write succeeded.
        recordService.saveRecords(bookings, true);
        // The reply counts only accepted lines, so skipped lines lower the number.
        return "OK: " + bookings.size();
    }
}
