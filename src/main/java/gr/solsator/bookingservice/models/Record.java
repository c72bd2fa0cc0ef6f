/*
 * JPA entity for one clock punch, keyed by its raw text. The parsed terminal, card, customer,
 * direction and date parts are kept as strings beside a recordDate timestamp. Each record starts
 * as PENDING, unselected, not uploaded and with zero send attempts. Callers move it on by bumping
 * the send attempts and setting the state and upload flags, and inOutToString turns the direction
 * code into a Greek label for display.
 */
package gr.solsator.bookingservice.models;

import gr.solsator.bookingservice.enums.RecordState;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class Record {
    /**
     * The raw string itself is the primary key, so two punches with identical raw text are treated
     * as one row; the separate id field is only an ordinary column.
     */
    @Id
    private String raw;
    private String id;
    private String terminalCode;
    private String inOut;
    /**
     * Date and time parts are kept as unparsed strings; only recordDate below is stored as a
     * timestamp column.
     */
    private String date;
    private String dateToView;
    private String customerNumber;
    private String cardNumber;
    private String time;
    private String sentDate;
    private Boolean isSelected = false;

    public Boolean getSelected() {
        return isSelected;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }

    private RecordState recordState = RecordState.PENDING;
    @Temporal(TemporalType.TIMESTAMP)
    private Date recordDate;

    public RecordState getRecordState() {
        return recordState;
    }

    public void setRecordState(RecordState recordState) {
        this.recordState = recordState;
    }

    public Boolean getUploaded() {
        return uploaded;
    }

    public void setUploaded(Boolean uploaded) {
        this.uploaded = uploaded;
    }

    private Integer sendAttempts = 0;
    private Boolean uploaded = false;

    public String getDateToView() {
        return dateToView;
    }

    public void setDateToView(String dateToView) {
        this.dateToView = dateToView;
    }

    /**
     * Unboxes sendAttempts, so this throws NullPointerException after setSendAttempts(null);
     * otherwise it adds one, for example 2 becomes 3.
     */
    public void increaseSendAttempts() {
        this.sendAttempts++;
    }

    public Integer getSendAttempts() {
        return sendAttempts;
    }

    public void setSendAttempts(Integer sendAttempts) {
        this.sendAttempts = sendAttempts;
    }

    /**
     * Maps codes "1" to "6" and "9" to Greek labels: entry, exit, break start, break end, overtime
     * start, overtime end, and movement from an external reader. Any other code gives an empty
     * string, and a null inOut throws NullPointerException from the string switch.
     */
    public String inOutToString() {
        switch (inOut) {
            case "1":
                return "Είσοδος";
            case "2":
                return "Έξοδος";
            case "3":
                return "Αρχή Διαλείμματος";
            case "4":
                return "Τέλος Διαλείμματος";
            case "5":
                return "Αρχή υπερωρίας";
            case "6":
                return "Τέλος υπερωρίας";
            case "9":
                return "Κίνηση από εξωτερικό Reader";
            default:
                return "";
        }
    }

    public Date getRecordDate() {
        return recordDate;
    }

    public void setRecordDate(Date recordDate) {
        this.recordDate = recordDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRaw() {
        return raw;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public String getTerminalCode() {
        return terminalCode;
    }

    public void setTerminalCode(String terminalCode) {
        this.terminalCode = terminalCode;
    }

    public String getInOut() {
        return inOut;
    }

    public void setInOut(String inOut) {
        this.inOut = inOut;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSentDate() {
        return sentDate;
    }

    public void setSentDate(String sentDate) {
        this.sentDate = sentDate;
    }
}
