/*
 * Turns raw fixed-width booking lines into Record rows, skips lines already stored, and offers
 * queries, state updates, counts and pruning over the same repository. saveRecords cuts each line
 * at fixed offsets into terminal code, in/out flag, date and card number. It runs sequentially, or
 * over a parallel stream when turbo.mode is set, and can afterwards re-query every input line to
 * confirm it was stored. The trimmed raw line is the key for duplicate checks and later lookups
 * through findFirstByRaw, while the generated id is the raw line plus a random suffix.
 */
package gr.solsator.bookingservice.services;

import com.google.gson.Gson;

import gr.solsator.bookingservice.enums.RecordState;
import gr.solsator.bookingservice.models.Record;
import gr.solsator.bookingservice.repositories.RecordRepository;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class RecordService {


    @Autowired
    private RecordRepository recordRepository;

    /**
     * Number of characters, ending at offset bookingRawLength, that make up the card number.
     */
    @Value("${card.length}")
    Integer cardLength;

    /**
     * Minimum accepted input length; it is also the offset where the card number ends.
     */
    @Value("${booking.raw.length}")
    Integer bookingRawLength;

    /**
     * Switches saveRecords to a parallel stream; defaults to false.
     */
    @Value("${turbo.mode:false}")
    Boolean turboMode;

    private Logger log = LoggerFactory.getLogger(RecordService.class);

    /**
     * Generates an id from the raw record and a random Uuid
     * @return the raw record joined with a Uuid
     */
    private String generateUUID(String raw){
        // The id is the raw line, a dash, then 32 hex digits, so saving the same line twice would
        // give two different ids. Duplicate content is kept out by isRecordAlreadySaved instead.
        String id =  UUID.randomUUID().toString().replace("-","");
        return raw+"-"+id;
    }

    /**
     * @param records    the records
     * @param validation if true checks if the records are successfully saved in db
     * @return Boolean according to the action is successful or not
     */
    @Transactional
    public Boolean saveRecords(List<String> records, Boolean validation) {

        // Null or empty input returns false before any parsing. A non-empty list whose lines are
        // all rejected still returns true when validation is off.
        if (records == null || records.isEmpty()) {
            log.error("Records list is empty");
            return false;
        }


        //read each record
        Gson gson = new Gson();
        // The pattern yyMMddHHmm matches the ten characters at offsets 6 to 15, and the view
        // pattern expands the two-digit year to four. ThreadLocal gives each thread of the
        // parallel path its own SimpleDateFormat, since that class is not thread-safe.
        ThreadLocal<SimpleDateFormat> bookingDateFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyMMddHHmm"));
        ThreadLocal<SimpleDateFormat> viewDateFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm"));
        if(turboMode) {
            records.parallelStream().forEach(recordFromInput -> {
                // Length is measured before trimming, so surrounding spaces count toward
                // bookingRawLength. The offsets below are applied to the trimmed string.
                if (recordFromInput.length() < bookingRawLength) {
                    log.error("Wrong data input " + recordFromInput);
                    // A return inside the lambda skips only this line, like continue in the
                    // sequential branch.
                    return;
                }
                String raw = recordFromInput.trim();
                Date dateForView = null;

                if (!isRecordAlreadySaved(raw)) {
                    Record record = new Record();
                    record.setId(generateUUID(raw));
                    record.setRaw(raw);
                    // Fixed layout: characters 0-1 are the terminal code, character 4 is the
                    // in/out flag, characters 6-15 are the timestamp, and the cardLength
                    // characters before bookingRawLength are the card number. For example, with
                    // bookingRawLength 30 and cardLength 8, the card is characters 22-29.
                    record.setTerminalCode(raw.substring(0, 2));
                    record.setInOut(String.valueOf(raw.charAt(4)));
                    record.setDate(raw.substring(6, 16));
                    //set the local datetime
                    try {
                        dateForView = bookingDateFormat.get().parse(raw.substring(6, 16));
                        record.setRecordDate(dateForView);
                    } catch (ParseException e) {
                        log.error(e.getMessage());
                        return;
                    }
                    //set the datetime in yyyy-MM-dd HH:mm
                    record.setDateToView(viewDateFormat.get().format(dateForView));
                    record.setCardNumber(raw.substring(bookingRawLength - cardLength, bookingRawLength));
                    //save the record
                    Record savedRecord = recordRepository.save(record);
                    log.info("raw " + gson.toJson(savedRecord, Record.class));
                } else {
                    log.info("raw " + raw + " already saved to db");
                }
            });
        }else{
            // This counter exists only in the sequential branch, so turbo mode logs no new-entry
            // total.
            int foundNewEntries = 0;
            for (String recordFromInput : records) {
                if (recordFromInput.length() < bookingRawLength) {
                    log.error("Wrong data input " + recordFromInput);
                    continue;
                }

                String raw = recordFromInput.trim();
                Date dateForView = null;

                //checks if record is already saved
                if (!isRecordAlreadySaved(raw)) {
                    // The count is taken before the date is parsed, so a line whose date then
                    // fails still counts as new.
                    foundNewEntries++;
                    Record record = new Record();
                    record.setId(generateUUID(raw));
                    record.setRaw(raw);
                    record.setTerminalCode(raw.substring(0, 2));
                    record.setInOut(String.valueOf(raw.charAt(4)));
                    record.setDate(raw.substring(6, 16));
                    //set the local datetime
                    try {
                        dateForView = bookingDateFormat.get().parse(raw.substring(6, 16));
                        record.setRecordDate(dateForView);
                    } catch (ParseException e) {
                        log.error(e.getMessage());
                        continue;
                    }
                    //set the datetime in yyyy-MM-dd HH:mm
                    record.setDateToView(viewDateFormat.get().format(dateForView));
                    record.setCardNumber(raw.substring(bookingRawLength - cardLength, bookingRawLength));
                    //save the record
                    Record savedRecord = recordRepository.save(record);
                    log.info("raw " + gson.toJson(savedRecord, Record.class));
                } else {
                    log.info("raw " + raw + " already saved to db");
                }
            }
            // For example, 3 new lines out of 10 logs "New entries 3/10".
            log.info("New entries "+foundNewEntries+"/"+records.size());
        }

        //if validation is true checks if data successfully saved in db
        AtomicBoolean dataAllValid = new AtomicBoolean(true);
        if(validation) {
            AtomicInteger missingCounter = new AtomicInteger();
            if(turboMode) {
                // Each trimmed line is looked up by raw text. Lines rejected for length or date
                // are reported as missing too, so any rejected line makes the result false.
                records.forEach(record -> {
                    Optional<Record> recordOptional = recordRepository.findFirstByRaw(record.trim());
                    if (recordOptional.isEmpty()) {
                        dataAllValid.set(false);
                        log.error("Couldn't save " + record);
                        missingCounter.getAndIncrement();
                    }
                });
            }else{
                for(String record:records){
                    Optional<Record> recordOptional = recordRepository.findFirstByRaw(record.trim());
                    if(recordOptional.isEmpty()){
                        log.error("Couldn't save " + record);
                        dataAllValid.set(false);
                        missingCounter.getAndIncrement();
                    }
                }
            }
            log.info(dataAllValid.get()?"All data are saved":missingCounter.get()+" records missing");
            return dataAllValid.get();
        }
        // Without validation, the result is true for any non-empty list, however many lines were
        // actually saved.
        return true;
    }

    /**
     * Checks on db if a record is already saved
     * @param raw the string record
     * @return true or false according to the record
     */
    private Boolean isRecordAlreadySaved(String raw){
        Optional<Record> recordOptional = recordRepository.findFirstByRaw(raw);
        return recordOptional.isPresent();
    }

    /**
     * Gets all pending records ready for booking
     */
    public List<Record> pendingRecords(){
        return recordRepository.findRecordsByRecordStateEquals(RecordState.PENDING);
    }

    /**
     * updates a record
     */
    public void updateRecord(Record record){
        log.info(record.getRaw()+" updated");
        recordRepository.save(record);
    }

    /**
     * find all records from db
     */
    public List<Record> findRecords() {
        return recordRepository.findAll();
    }

    /**
     * fetches efficient any record asked by a client filter
     * @param from
     * @param to
     * @param terminalCode
     * @param inOut
     * @param cardNumber
     * @param recordState
     * @return
     */
    public List<Record> findRecordsFilteredBy(Date from, Date to, String terminalCode, String inOut, String cardNumber, RecordState recordState) {
        return recordRepository.findRecordsFromParameters(from, to, terminalCode, inOut, cardNumber, recordState);
    }

    public List<Record> findRecordsForToday(){
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyMMdd");
        // Records keep their date as a yyMMddHHmm string, so today's yyMMdd prefix in the default
        // time zone matches every record of the current day.
        return recordRepository.findRecordsByDateStartingWith(dayFormat.format(new Date()));
    }

    /**
     * scan all record in db to find the terminal_code from input
     * @return
     */
    public Set<String> availableTerminalsFromInputData() {
        // The set collapses repeated terminal codes; the whole table is loaded to collect them.
        Set<String> terminalCodes = new HashSet<>();
        for (Record record : recordRepository.findAll()) {
            terminalCodes.add(record.getTerminalCode());
        }
        return terminalCodes;
    }

    /**
     * count records by record state
     * @param recordState
     * @return
     */
    public int countByState(RecordState recordState){
        return recordRepository.countRecordByRecordStateEquals(recordState);
    }

    /**
     * count a single record state from a list
     * @param records
     * @param recordState
     * @return
     */
    public long countRecordsInState(List<Record> records,RecordState recordState){
        return records.stream().filter(record -> record.getRecordState().equals(recordState)).count();
    }

    /**
     * Returns the rounded percentage of non-ASSEND records that are no longer pending. With 10
     * records of which 2 are ASSEND, 6 SEND and 2 PENDING, the pending rate is 2/8 = 25%, so 75 is
     * returned.
     */
    public long successRateByState(List<Record> records){
        long send = records.stream().filter(record -> record.getRecordState().equals(RecordState.SEND)).count();
        long pending = records.stream().filter(record -> record.getRecordState().equals(RecordState.PENDING)).count();
        long assend  = records.stream().filter(record -> record.getRecordState().equals(RecordState.ASSEND)).count();
        try{
            // No pending records gives 100 even when nothing was sent, and pending records with
            // zero SEND give 0; both checks come before the division.
            if(pending == 0){
                return 100;
            }else if(send == 0){
                return 0;
            }
            double pendingRate =((double) pending / (records.size() - assend)) * 100;
            return 100 - Math.round(pendingRate);
        }catch (ArithmeticException arithmeticException){
            log.error(arithmeticException.getMessage());
            return 0;
        }
    }

    public void saveRecord(Record record){
        recordRepository.save(record);
    }

    /**
     * updates one record
     * @param raw
     * @param recordState
     * @return
     */
    public Boolean updateStateOfRecord(String raw,RecordState recordState){
        Optional<Record> recordOptional = recordRepository.findFirstByRaw(raw);
        if(recordOptional.isPresent()){
            Record record = recordOptional.get();
            record.setRecordState(recordState);
            recordRepository.save(record);
            // Re-reads the row after saving and returns true only if the stored state matches. A
            // raw line with no stored row returns false.
            if(recordRepository.findFirstByRaw(raw).get().getRecordState() == recordState){
                return true;
            }
        }
        return false;
    }

    /**
     * deletes Records older than N months
     * @param months
     * @return
     */
    public Boolean autoDeleteRecordsOlderThan(Integer months){
        //Get date N months ago
        Calendar cal = Calendar.getInstance();
        // A month is treated as 30 days: months = 3 moves the calendar back 90 days from now,
        // keeping the current time of day.
        cal.add(Calendar.DATE, (-months)*30);
        java.sql.Date before = new java.sql.Date(cal.getTimeInMillis());

        recordRepository.deleteRecordsOlderThan(before);
        // Returns true whenever deleteRecordsOlderThan completes without throwing.
        return true;
    }
}
