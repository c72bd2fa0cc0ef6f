/*
 * Three message operations whose toString returns a Greek label. Printing a constant shows that
 * label, while name() still gives CREATE, DELETE or UPDATE.
 */
package gr.solsator.bookingservice.enums;

public enum MessageOperation {
    CREATE {
            @Override
            public String toString() {
                return "Δημιουργία";
            }
        },
    DELETE {
            @Override
            public String toString() {
                return "Διαγραφή";
            }
        },
    UPDATE {
            @Override
            public String toString() {
                return "Ενημέρωση";
            }
        }
}
