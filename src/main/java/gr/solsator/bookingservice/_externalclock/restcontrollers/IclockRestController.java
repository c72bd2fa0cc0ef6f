/*
 * Serves the plain-text HTTP endpoints a time clock device polls under /iclock. The device
 * registers through ping or an option request, uploads attendance logs through cdata, and asks for
 * work through getrequest. Every endpoint given a serial number passes it with the request to
 * ClockService.saveOrUpdateClock, so each contact refreshes the stored clock record. Most replies
 * carry a UTC Date header from timeStampHeader. When no command is queued, getrequest sends
 * daylight-saving settings built by getLastSundayOf and convertToHex.
 */
package gr.solsator.bookingservice._externalclock.restcontrollers;

import gr.solsator.bookingservice.dtos.MessageRequestDTO;
import gr.solsator.bookingservice.models.Command;
import gr.solsator.bookingservice.services.ClockService;
import gr.solsator.bookingservice.services.CommandService;
import gr.solsator.bookingservice.services.NotificationService;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Month;
import java.time.Year;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The controller bean, and with it every /iclock endpoint, exists only when the property
 * clock.direct.communication is true.
 */
@RestController
@ConditionalOnProperty(name = "clock.direct.communication", havingValue = "true")
public class IclockRestController {

	Logger log = LoggerFactory.getLogger(IclockRestController.class);

	@Autowired
	ClockService clockService;

	@Autowired
	CommandService commandService;

	@Autowired
	NotificationService notificationService;

	@PostMapping(value = "/iclock/cdata")
	public ResponseEntity<String> handleCData(@RequestParam(name = "SN") String serialNumber,
			@RequestParam(value = "table", required = false) String table,
			@RequestParam(name = "Stamp", required = false) String stamp,
			@RequestBody(required = false) String bodyText, HttpServletRequest request) {

		log.info("/iclock/cdata");

		// SN is a required parameter, so Spring rejects a request without it before this point,
		// and the clock record is updated before any body handling.
		clockService.saveOrUpdateClock(serialNumber, request);

		if (serialNumber != null) {
			log.info("SerialNumber: " + serialNumber);
		}
		if (table != null) {
			log.info("Table: " + table);
		}
		if (stamp != null) {
			log.info("Stamp: " + stamp);
		}
		if (bodyText != null) {
			log.info("bodyText: " + bodyText);
		}

		// Only an attendance upload (table ATTLOG) with a body is converted, and the reply is then
		// whatever convertRawToRecord returns, without the Date header. Any other table, or a
		// missing body, gets a plain OK.
		if (bodyText != null && serialNumber != null && table != null && table.equals("ATTLOG")) {
			log.info("Received data\n" + bodyText);
			return ResponseEntity.ok(clockService.convertRawToRecord(bodyText, serialNumber));
		}

		return ResponseEntity.ok().headers(timeStampHeader()).body("OK");

	}

	@GetMapping(value = "/iclock/ping")
	public ResponseEntity<String> ping(@RequestParam(name = "SN") String serialNumber, HttpServletRequest request) {
		log.info("Ping received from sn " + serialNumber);
		clockService.saveOrUpdateClock(serialNumber, request);
		return ResponseEntity.ok().headers(timeStampHeader()).body("OK");
	}

	@GetMapping(value = "/iclock/cdata")
	public ResponseEntity<String> getCData(@RequestParam(name = "SN", required = false) String serialNumber,
			@RequestParam(name = "options", required = false) String options,
			@RequestParam(name = "pushver", required = false) String pushver,
			@RequestParam(name = "DeviceType", required = false) String deviceType,
			@RequestParam(name = "language", required = false) String language,
			@RequestParam(name = "pushcommkey", required = false) String pushcommkey, HttpServletRequest request) {

		String body = "OK";

		// Without a serial number the device gets a bare OK, and no clock record or notification
		// is made.
		if (serialNumber != null) {

			body = "GET OPTION FROM: " + serialNumber
					+ "\nATTLOGStamp=None\nOPERLOGStamp=None\nATTPHOTOStamp=None\nErrorDelay=30\nDelay=15\nSupportPing=1\nTransInterval=1\nTransFlag=TransData\tAttL"
					+ "og\tEnrollUser\tChgUser\nTimeZone=2\nRealtime=1\nPushProtVer=2.2.14\nEncrypt=None";

			notificationService.sendNotification(new MessageRequestDTO("clock-reboot-success",
					"Το ρολόι " + serialNumber + " είναι ενεργό", serialNumber));
			clockService.saveOrUpdateClock(serialNumber, request);
		}

		if (options != null) {
			log.info("options: " + options);
		}

		if (pushver != null) {
			log.info("pushver: " + pushver);
		}

		if (deviceType != null) {
			log.info("DeviceType: " + deviceType);
		}

		if (language != null) {
			log.info("language: " + language);
		}

		if (pushcommkey != null) {
			log.info("pushcommkey: " + pushcommkey);
		}

		log.info("GetCdata received from sn " + serialNumber);

		log.info("BODY returned\n" + body);
		return ResponseEntity.ok().headers(timeStampHeader()).body(body);
	}

	private HttpHeaders timeStampHeader() {

		HttpHeaders responseHeaders = new HttpHeaders();

		// A new formatter per call keeps SimpleDateFormat, which is not thread-safe, out of
		// concurrent requests. The English locale keeps day and month names unlocalised.
		SimpleDateFormat dateFormat = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		String formattedDate = dateFormat.format(new Date());

		responseHeaders.set("Date", formattedDate);
		return responseHeaders;
	}

	/**
	 * Uses the current year, so the result changes from year to year. Applying lastInMonth(SUNDAY)
	 * to the month's end finds the final Sunday even when the month ends on one.
	 */
	private String getLastSundayOf(Month month, int hour, int minute) {

		// Get the current year
		Year currentYear = Year.now();

		// Find the last Sunday of the chosen month
		LocalDate lastSunday = currentYear.atMonth(month).atEndOfMonth()
				.with(TemporalAdjusters.lastInMonth(DayOfWeek.SUNDAY));

		// Create a LocalDateTime by combining the last Sunday and the given time
		LocalDateTime lastSundayDateTime = lastSunday.atTime(hour, minute);

		return convertToHex(lastSundayDateTime);
	}

	/**
	 * Packs month, day, hour and minute one byte each, as two hex digits per field, and reads them
	 * as one number, that is month<<24 | day<<16 | hour<<8 | minute. For example, month 10, day
	 * 27, hour 4 and minute 0 give 0A1B0400, which is 169542656.
	 */
	private String convertToHex(LocalDateTime dateTime) {
		// Extract components
		int month = dateTime.getMonthValue();
		int day = dateTime.getDayOfMonth();
		int hour = dateTime.getHour();
		int minute = dateTime.getMinute();

		// Convert each component to hexadecimal
		String hexMonth = String.format("%02X", month);
		String hexDay = String.format("%02X", day);
		String hexHour = String.format("%02X", hour);
		String hexMinutes = String.format("%02X", minute);

		// Concatenate the hexadecimal values
		String hexEquivalent = hexMonth + hexDay + hexHour + hexMinutes;

		// Convert the concatenated hexadecimal string to a decimal number
		long decimalResult = Long.parseLong(hexEquivalent, 16);

		// Return the result as a String
		return String.valueOf(decimalResult);

	}

	@GetMapping(value = "/iclock/getrequest")
	public ResponseEntity<String> getRequest(HttpServletRequest request, @RequestParam(name = "SN") String serialNumber) {

		clockService.saveOrUpdateClock(serialNumber, request);

		try {

			// Takes the oldest uncompleted command for this device, so each poll hands over at
			// most that one command's text.
			Command pendingCommand = commandService.findOldestNotCompletedCommand(serialNumber);

			if (pendingCommand != null) {
				log.info("Found pending command for " + serialNumber);

				notificationService.sendNotification(
						new MessageRequestDTO("Το " + serialNumber + " έλαβε την εντολή επανεκκίνησης"));

				return ResponseEntity.ok().headers(timeStampHeader()).body(pendingCommand.getCommand());
			}

		} catch (NullPointerException e) {
			log.info("Not found pending commands for " + serialNumber);
		}

		// With no pending command, the reply sets daylight-saving options: DaylightSavingTime at
		// 03:00 on March's last Sunday and StandardTime at 04:00 on October's last Sunday, both
		// encoded by getLastSundayOf.
		return ResponseEntity.ok().headers(timeStampHeader())
				.body("C:4:SET OPTION DaylightSavingTimeOn=1\nC:1:SET OPTION DLSTMode=0\nC:2:SET OPTION DaylightSavingTime="
						+ getLastSundayOf(Month.MARCH, 3, 0) + "\nC:3:SET OPTION StandardTime="
						+ getLastSundayOf(Month.OCTOBER, 4, 0) + "\nOK");

	}

}
