/*
 * Tests how RecordService cuts and saves booking lines and how it computes the success rate from
 * record states.
 */
package gr.solsator.bookingservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import gr.solsator.bookingservice.enums.RecordState;
import gr.solsator.bookingservice.models.Record;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class RecordServiceTest extends TimeConnectorTest {

    @Test
    void bookingLinesAreCutByTheLayoutAndSavedOnce() {
        // Trailing spaces are trimmed, making the first line equal to the second, and a short card
        // or a non-digit time is rejected, so one record is saved. In/out 03 reads as the
        // break-start label.
        saveBookings("07 03 2403151230 0000001234  ", "07 03 2403151230 0000001234", "07 03 2403151230 00001", "07 03 24031512xx 0000001234");
        assertEquals(1, recordRepository.findAll().size());
        Record record = record("07 03 2403151230 0000001234");
        assertEquals("07", record.getTerminalCode());
        assertEquals("Αρχή Διαλείμματος", record.inOutToString());
        assertEquals("2024-03-15 12:30", record.getDateToView());
        assertEquals("0000001234", record.getCardNumber());
        assertEquals(RecordState.PENDING, record.getRecordState());
        assertFalse(recordService.saveRecords(new ArrayList<>(), true));
    }

    @Test
    void successRateCountsSentOfThoseNotIgnored() {
        assertEquals(100, recordService.successRateByState(List.of(state(RecordState.SEND), state(RecordState.NOTFOUNDEMPLOYEE))));
        assertEquals(0, recordService.successRateByState(List.of(state(RecordState.PENDING), state(RecordState.ASSEND))));
        // The rate is sent records over counted records. NOTFOUNDEMPLOYEE is left out, giving 1 of
        // 1 = 100. Three SEND among five records give 75 only as 3 of 4, so one of PENDING and
        // ASSEND is not counted.
        assertEquals(75, recordService.successRateByState(List.of(state(RecordState.PENDING), state(RecordState.SEND),
                state(RecordState.SEND), state(RecordState.SEND), state(RecordState.ASSEND))));
    }

    static Record state(RecordState recordState) {
        Record record = new Record();
        record.setRecordState(recordState);
        return record;
    }
}
