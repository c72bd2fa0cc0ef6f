/*
 * Lists movement kinds. Most constants override toString with a Greek display label, so printing a
 * constant shows that label while name() still returns the constant name.
 */
package gr.solsator.bookingservice.enums;

public enum InOut {
    IN_OUT {
        @Override
        public String toString() {
            // super.toString() gives the constant name, so IN_OUT prints as "IN_OUT". It is the
            // only constant that shows its own name.
            return super.toString();
        }
    },
    IN {
        @Override
        public String toString() {
            return "Είσοδος";
        }
    },
    OUT {
        @Override
        public String toString() {
            return "Έξοδος";
        }
    },
    START_BREAK {
        @Override
        public String toString() {
            return "Αρχή Διαλείμματος";
        }
    },
    END_BREAK  {
        @Override
        public String toString() {
            return "Τέλος Διαλείμματος";
        }
    },
    BEGINNING_OF_OVERTIME {
        @Override
        public String toString() {
            return "Αρχή υπερωρίας";
        }
    },
    END_OF_OVERTIME {
        @Override
        public String toString() {
            return "Τέλος υπερωρίας";
        }
    },

    UKNOWN1 {
        @Override
        public String toString() {
            // Prints as an empty string, the same as UKNOWN2, so the two cannot be told apart by
            // toString; only name() or identity distinguishes them.
            return "";
        }
    },
    UKNOWN2 {
        @Override
        public String toString() {
            return "";
        }
    },
    EXTERNAL_READER {
        @Override
        public String toString() {
            return "Κίνηση από εξωτερικό Reader";
        }
    },
}
