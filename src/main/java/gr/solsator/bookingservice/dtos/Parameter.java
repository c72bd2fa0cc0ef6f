package gr.solsator.bookingservice.dtos;

/**
 * The Firestore document that FbService keeps per signed-in account.
 */
public class Parameter {
}
