/*
 * Record processing states, each printing a Greek label through toString. ALL sits among the real
 * states and reads as "all states".
 */
package gr.solsator.bookingservice.enums;

public enum RecordState {
    
    ALL {
            @Override
            public String toString() {
                return "Όλες οι καταστάσεις";
            }
        },
    PENDING {
            @Override
            public String toString() {
                // PENDING prints as three dots rather than a word.
                return "...";
            }
        },
    SEND {
            @Override
            public String toString() {
                return "Ολοκληρώθηκε";
            }
        },
    ASSEND {
            @Override
            public String toString() {
                return "Αγνοήθηκε";
            }
        },
    NOTFOUNDEMPLOYEE {
            @Override
            public String toString() {
                return "Ο εργαζόμενος δεν βρέθηκε";
            }
        },
    NOTFOUNDTERMINAL {
            @Override
            public String toString() {
                return "Το τερματικό δεν υπάρχει";
            }
        },;
}
