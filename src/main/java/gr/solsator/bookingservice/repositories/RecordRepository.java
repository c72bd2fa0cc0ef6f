package gr.solsator.bookingservice.repositories;

import gr.solsator.bookingservice.enums.RecordState;
import gr.solsator.bookingservice.models.Record;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface RecordRepository extends CrudRepository<Record,String> {

    /**
     * Return {@link List<Record>} from database that has RecordState = {@param recordState}
     * @param recordState as the search parameter for records
     * @return a list of records
     */
    List<Record> findRecordsByRecordStateEquals(RecordState recordState);

    /**
     * Return {@link List<Record>} from database that has uploaded = {@param uploaded}
     * @param uploaded equals of not uploaded data
     * @return a list of uploaded data
     */
    List<Record> findAllByUploadedEquals(Boolean uploaded);

    /**
     * Return {@link List<Record>} that has RecordState doesn't match {@param recordState}
     * @param recordState to search
     * @return a list of records
     */
    List<Record> findAllByRecordStateNotLike(RecordState recordState);

    /**
     * Return {@link List<Record>} that has RecordState doesn't match {@param recordState} and {@param recordState2} and {@param recordState3}
     * @param recordState to search
     * @param recordState2 to search
     * @param recordState3 to search
     * @return a list of records
     */
    @Query("select record from Record record where record.recordState not like :recordState and record.recordState not like :recordState2 and record.recordState not like :recordState3")
    List<Record> findRecordsNotInRecordState(@Param("recordState")RecordState recordState,@Param("recordState2") RecordState recordState2,@Param("recordState3") RecordState recordState3);

    /**
     * Return first record that match query file
     * @param queryString query string file
     * @return a record
     */
    Optional<Record> findFirstByRaw(String queryString);

    /**
     * Return {@link List<Record>} that have the same date in day as the {@param date}
     * @param date which want to be check if each record matches
     * @return a list of records
     */
    List<Record> findRecordsByDateStartingWith(String date);

    /**
     * Return a list with all records in database
     * @return a list of records
     */
    @Override
    List<Record> findAll();

    /**
     * Count and return the records in the same recordState
     * @param recordState of records
     * @return a integer as number of records in recordState
     */
    Integer countRecordByRecordStateEquals(RecordState recordState);

    /**
     * Find and return {@link Record} from database between dates {@param dateFrom} and {@param dateTo}
     * @param dateFrom start date search range
     * @param dateTo end date search range
     */
    List<Record> findAllByRecordDateBetween(Date dateFrom, Date dateTo);

    /**
     * Return {@link List<Record>} that match conditions
     * @param dateFrom from date
     * @param dateTo to date
     * @param terminalCode terminal code serial number
     * @param inOut coming or leaving
     * @param cardNumber card number
     * @param recordState record state
     */
    @Query("select record from Record record where (:dateFrom is null or record.recordDate>= :dateFrom) and (:dateTo is null or record.recordDate<= :dateTo) and (:terminalCode is null or record.terminalCode = :terminalCode) and (:inOut is null or record.inOut = :inOut) and (:cardNumber is null or record.cardNumber = :cardNumber) and (:recordState is null or record.recordState = :recordState)")
    List<Record> findRecordsFromParameters(
            @Param("dateFrom")Date dateFrom,
            @Param("dateTo") Date dateTo,
            @Param("terminalCode") String terminalCode,
            @Param("inOut") String inOut,
            @Param("cardNumber") String cardNumber,
            @Param("recordState")RecordState recordState);

    /**
     * Delete {@link List<Record>} that has recordDate less than {@param days}
     * @param days of record date
     */
    @Transactional
    @Modifying
    @Query("delete from Record record where record.recordDate< :days")
    void deleteRecordsOlderThan(@Param("days")Date days);

}
