/*
 * Represents a time-clock terminal stored as a JPA entity, together with the commands queued for
 * it. The terminal code is the key and lives in the id column, and every persistence operation
 * cascades to the commands mapped by their clockHw field. Display helpers replace missing values
 * with fixed Greek placeholder text, format the last contact time, report pending commands, and
 * treat the terminal as online when it was heard from within thirty seconds.
 */
package gr.solsator.bookingservice.models;

import gr.solsator.bookingservice.enums.CommandStatus;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;

@Entity
public class ClockHw{
    @Id
    @Column(name = "id", nullable = false)
    private String terminalCode;
    private String terminalDescription;
    private String ipAddress;
    private Date lastCommunicationTime;
    private String serialNumber;
    @OneToMany(mappedBy = "clockHw", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    private List<Command> commandList;

    /**
     * Walks the lazily loaded command list, so commandList and every command's status must be
     * non-null; an empty list gives false.
     */
    public Boolean isPendingCommand() {
        return commandList.stream().anyMatch(command ->
                command.getCommandStatus().equals(CommandStatus.PENDING));
    }

    /**
     * Equality and hashCode both use terminalCode and terminalDescription only, so two terminals
     * with the same code but different descriptions are unequal, and the two methods stay
     * consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ClockHw clockHw = (ClockHw) o;
        if (!Objects.equals(terminalCode, clockHw.terminalCode)) return false;
        return Objects.equals(terminalDescription, clockHw.terminalDescription);
    }

    @Override
    public int hashCode() {
        int result = terminalCode != null ? terminalCode.hashCode() : 0;
        result = 31 * result + (terminalDescription != null ? terminalDescription.hashCode() : 0);
        return result;
    }

    public String getFormattedLastCommunicationTime() {
        if (lastCommunicationTime != null) {
            // A new formatter on each call, since SimpleDateFormat is not thread-safe; it renders
            // in the JVM default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            return sdf.format(lastCommunicationTime);
        } else {
            return "Μη διαθέσιμη";
        }
    }

    public String getSerialNumberOrDefault() {
        // Only null or empty counts as missing; a string made only of spaces is returned as is.
        return (serialNumber != null && !serialNumber.isEmpty())
                ? this.serialNumber : "Μη διαθέσιμος";
    }

    public String getIpAddressOrDefault() {
        return (ipAddress != null && !ipAddress.isEmpty())
                ? this.ipAddress : "Μη διαθέσιμη";
    }

    public boolean isClockOnline() {
        if (getLastCommunicationTime() == null) {
            return false;
        }
        // Get the current time
        LocalDateTime currentTime = LocalDateTime.now();
        // Convert Date to LocalDateTime
        LocalDateTime lastCommunicationTime = LocalDateTime.ofInstant(getLastCommunicationTime().toInstant(), ZoneId.systemDefault());
        // Calculate the difference in seconds
        long secondsDifference = ChronoUnit.SECONDS.between(lastCommunicationTime, currentTime);
        // SECONDS.between drops fractions, so contact 30.9 seconds ago gives 30 and still counts
        // as online while 31 does not; a timestamp ahead of the local clock gives a negative gap
        // and also counts as online.
        return secondsDifference <= 30;
    }

    public String getTerminalCode() {
        return this.terminalCode;
    }

    public String getTerminalDescription() {
        return this.terminalDescription;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public Date getLastCommunicationTime() {
        return this.lastCommunicationTime;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public List<Command> getCommandList() {
        return this.commandList;
    }

    public void setTerminalCode(final String terminalCode) {
        this.terminalCode = terminalCode;
    }

    public void setTerminalDescription(final String terminalDescription) {
        this.terminalDescription = terminalDescription;
    }

    public void setIpAddress(final String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setLastCommunicationTime(final Date lastCommunicationTime) {
        this.lastCommunicationTime = lastCommunicationTime;
    }

    public void setSerialNumber(final String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setCommandList(final List<Command> commandList) {
        this.commandList = commandList;
    }
}
