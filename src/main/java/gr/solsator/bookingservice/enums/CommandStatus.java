/*
 * Two command states, PENDING and COMPLETED, with no extra data.
 */
package gr.solsator.bookingservice.enums;

public enum CommandStatus {
    PENDING, COMPLETED
}
