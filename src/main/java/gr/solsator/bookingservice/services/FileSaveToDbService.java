/*
 * Loads a record file into the database: manageFileService.readAndMoveFile(true) supplies the
 * content and recordService.saveRecords stores it, both called with true. An IOException from
 * either call propagates to the caller.
 */
package gr.solsator.bookingservice.services;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FileSaveToDbService {

    private Logger log = LoggerFactory.getLogger(FileSaveToDbService.class);
    @Autowired
    RecordService recordService;
    @Autowired
    ManageFileService manageFileService;


    public void saveRecordFileToDb() throws IOException {
        recordService.saveRecords(manageFileService.readAndMoveFile(true),true);
    }

}
