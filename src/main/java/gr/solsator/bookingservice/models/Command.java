/*
 * JPA entity for one command aimed at a clock device, holding the command text, a status, creation
 * and completion timestamps and a link to the target ClockHw. It has no logic of its own: callers
 * fill it through plain setters, and the persistence layer maps it to a table named after the
 * class.
 */
package gr.solsator.bookingservice.models;

import gr.solsator.bookingservice.enums.CommandStatus;

import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table
public class Command {
    private String name; // Name of the command
    private String command; // The command to send to the clock
    private CommandStatus commandStatus;
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdDate;
    @Temporal(TemporalType.TIMESTAMP)
    private Date completedDate;
    @Id
    @GeneratedValue
    private Long id;
    /**
     * Eager fetch loads the clock together with each command, and the PERSIST cascade saves a new,
     * unsaved ClockHw when the command is first persisted.
     */
    @ManyToOne(fetch = FetchType.EAGER, cascade = {CascadeType.PERSIST})
    private ClockHw clockHw;

    public String getName() {
        return this.name;
    }

    public String getCommand() {
        return this.command;
    }

    public CommandStatus getCommandStatus() {
        return this.commandStatus;
    }

    public Date getCreatedDate() {
        return this.createdDate;
    }

    public Date getCompletedDate() {
        return this.completedDate;
    }

    public Long getId() {
        return this.id;
    }

    public ClockHw getClockHw() {
        return this.clockHw;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setCommand(final String command) {
        this.command = command;
    }

    public void setCommandStatus(final CommandStatus commandStatus) {
        this.commandStatus = commandStatus;
    }

    public void setCreatedDate(final Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setCompletedDate(final Date completedDate) {
        this.completedDate = completedDate;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setClockHw(final ClockHw clockHw) {
        this.clockHw = clockHw;
    }
}
