/*
 * Session-scoped controller for the records pages. Each GET handler first calls ifQueryParams. If
 * any filter parameter is present, that method queries the filtered records, fills the model and
 * returns true; otherwise the handler loads all records or only today's. Each result is stored in
 * recordList for the session, so the txt and xlsx downloads export the list the user last viewed.
 * manipulateView adds per-state counters, the success rate, the records and the current date to
 * the model.
 */
package gr.solsator.bookingservice.controllers;

import gr.solsator.bookingservice.enums.RecordState;
import gr.solsator.bookingservice.models.Record;
import gr.solsator.bookingservice.services.ClockService;
import gr.solsator.bookingservice.services.DownloadService;
import gr.solsator.bookingservice.services.RecordService;
import gr.solsator.bookingservice.services.ViewService;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.context.annotation.SessionScope;

@Controller
@SessionScope
public class RecordController {

    @Autowired
    RecordService recordService;

    @Autowired
    DownloadService downloadService;

    @Autowired
    ClockService clockService;

    @Autowired
    ViewService viewService;

    /**
     * The last list shown in this session; it stays null until a records page has been opened, and
     * the download endpoints pass it on as it is.
     */
    private List<Record> recordList ;

    @GetMapping("/")
    public String recordsPage(Model model ,@RequestParam(value = "from", required = false) String from,
                              @RequestParam(value = "to", required = false) String to,
                              @RequestParam(value = "terminalCode", required = false) String terminalCode,
                              @RequestParam(value = "inOut", required = false) String inOut,
                              @RequestParam(value = "cardNumber", required = false) String cardNumber,
                              @RequestParam(value = "recordState", required = false) RecordState recordState) {

        viewService.manipulateMenu(model, "Όλες οι κινήσεις");

        // In the filtered case the model is already filled, so the handler returns before loading
        // the unfiltered list.
        if(ifQueryParams(model,from,to,terminalCode,inOut,cardNumber,recordState)){
            return "records";
        }

        recordList = recordService.findRecords();
        manipulateView(model, recordList);

        return "records";
    }

    @GetMapping("/records/today")
    public String recordsForToday(Model model, @RequestParam(value = "from", required = false) String from,
                                  @RequestParam(value = "to", required = false) String to,
                                  @RequestParam(value = "terminalCode", required = false) String terminalCode,
                                  @RequestParam(value = "inOut", required = false) String inOut,
                                  @RequestParam(value = "cardNumber", required = false) String cardNumber,
                                  @RequestParam(value = "recordState", required = false) RecordState recordState) {

        viewService.manipulateMenu(model,"Σημερινές κινήσεις");

        if (ifQueryParams(model,from,to,terminalCode,inOut,cardNumber,recordState)){
            return "records";
        }

        recordList = recordService.findRecordsForToday();
        manipulateView(model, recordList);

        return "records";
    }

    /**
     * RequestMapping without a method answers any HTTP method; the export uses whatever list the
     * session last stored.
     */
    @RequestMapping({"/records/download/txt"})
    public ResponseEntity<ByteArrayResource> downloadTextFile() {

        return downloadService.downloadTextFile(recordList);
    }

    @RequestMapping({"/records/download/xlsx"})
    public ResponseEntity<ByteArrayResource> downloadExcel() throws IOException {

        return downloadService.downloadExcelFile(recordList);
    }

    private void manipulateView(Model model, List<Record> recordList){

        // The counters are computed over the list being displayed, so they reflect the active
        // filter rather than all stored records.
        model.addAttribute("pendingStateCounter", recordService.countRecordsInState(recordList, RecordState.PENDING));
        model.addAttribute("assendStateCounter", recordService.countRecordsInState(recordList, RecordState.ASSEND));
        model.addAttribute("sendStateCounter", recordService.countRecordsInState(recordList, RecordState.SEND));
        model.addAttribute("successRateByState", recordService.successRateByState(recordList));

        model.addAttribute("records",recordList);
        currentDate(model);
    }

    /**
     * Supplies the filter dropdown data. ifQueryParams calls it first, so it runs even when no
     * filter applies.
     */
    private void manipulateTopView(Model model){
        model.addAttribute("clocks",clockService.allClocks());
        model.addAttribute("availableClockCodes", recordService.availableTerminalsFromInputData());
        model.addAttribute("recordStates", RecordState.values());
    }

    private void currentDate(Model model){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Replacing the space with "T" gives the yyyy-MM-ddTHH:mm form; ifQueryParams reverses
        // this by turning "T" back into a space before parsing.
        String dateFormatted = simpleDateFormat.format(new Date()).replace(" ", "T");
        model.addAttribute("currentDate", dateFormatted);
    }

    /**
     * The RequestParam annotations have no effect on a private helper; the values arrive as plain
     * arguments from the two handlers.
     */
    private boolean ifQueryParams(Model model, @RequestParam(value = "from", required = false) String from, @RequestParam(value = "to", required = false) String to, @RequestParam(value = "terminalCode", required = false) String terminalCode, @RequestParam(value = "inOut", required = false) String inOut, @RequestParam(value = "cardNumber", required = false) String cardNumber, @RequestParam(value = "recordState", required = false) RecordState recordState) {

        manipulateTopView(model);
        Date dateFrom = null;
        Date dateTo = null;

        // Only when all six are null is there no filter. An empty string is not null, so a
        // submitted form with blank fields still takes the filtered path.
        if (from == null && to == null && terminalCode == null && inOut == null && cardNumber == null && recordState == null) {
            return false;
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // A blank value or "all" becomes null, meaning no terminal criterion. inOut below is
        // cleared only for "all", and cardNumber only when blank.
        if (terminalCode != null && (terminalCode.isBlank() || terminalCode.equals("all")))
            terminalCode = null;

        if (inOut != null && inOut.equals("all"))
            inOut = null;

        if (cardNumber != null && cardNumber.isBlank())
            cardNumber = null;

        if (recordState == RecordState.ALL)
            recordState = null;

        // Every "T" becomes a space to match the pattern. An unparsable value silently drops that
        // bound instead of raising an error, so a bad "from" gives a search with no lower date
        // limit.
        if (from != null && !(from.trim().isBlank())) {
            try {
                from = from.replace("T", " ");
                dateFrom = simpleDateFormat.parse(from);
            } catch (ParseException e) {
                dateFrom = null;
            }
        }

        if (to != null && !(to.trim().isBlank())) {
            try {
                to = to.replace("T", " ");
                dateTo = simpleDateFormat.parse(to);
            } catch (ParseException e) {
                dateTo = null;
            }
        }
        // Each criterion cleared to null above is passed as null, and the result replaces the
        // session list used by the downloads.
        recordList = recordService.findRecordsFilteredBy(dateFrom, dateTo, terminalCode, inOut, cardNumber, recordState);
        manipulateView(model, recordList);
        return true;
    }
}
