package gr.solsator.bookingservice.restcontrollers;

import gr.solsator.bookingservice.enums.RecordState;
import gr.solsator.bookingservice.services.RecordService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class StateController {

    @Autowired
    RecordService recordService;

    //keep logs
    private Logger log = LoggerFactory.getLogger(StateController.class);

    /**
     * Set record state as assend
     * @param recordId of record to change state as assend
     * @return ok or bad request
     */
    @PostMapping("/records/{recordId}/states/assend")
    public ResponseEntity<Void> changeRecordState(@PathVariable("recordId") String recordId){
        if(recordService.updateStateOfRecord(recordId,RecordState.ASSEND)){
            log.info(recordId+"  just update state as ASSEND");
            return ResponseEntity.ok().build();
        }else return ResponseEntity.badRequest().build();
    }

    /**
     * Set record state as pending
     * @param recordId of record to change state as pending
     * @return ok or bad request
     */
    @PostMapping("/records/{recordId}/states/pending")
    public ResponseEntity<Void> changeRecordStateTo(@PathVariable("recordId") String recordId){
        if(recordService.updateStateOfRecord(recordId,RecordState.PENDING)){
            log.info(recordId+"  just update state as PENDING");
            return ResponseEntity.ok().build();
        }else return ResponseEntity.badRequest().build();
    }
}
