/*
 * Reads and writes documents in the Firestore collection "authorized". One document, "auth", holds
 * a global active flag. Another document per company holds its Parameter values and is keyed by
 * the logged-in company's username, which LoginService supplies. Each method fetches the Firestore
 * instance itself. The read methods block on the returned future.
 */
package gr.solsator.bookingservice.services;

import com.google.api.core.ApiFuture;
import com.google.cloud.firestore.DocumentReference;
import com.google.cloud.firestore.DocumentSnapshot;
import com.google.cloud.firestore.Firestore;
import com.google.firebase.cloud.FirestoreClient;

import gr.solsator.bookingservice.dtos.Parameter;

import java.util.concurrent.ExecutionException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FbService {

    @Autowired
    LoginService loginService;

    public Boolean getActive() {
        Firestore dbFirestore = FirestoreClient.getFirestore();

        DocumentReference documentReference = dbFirestore.collection("authorized").document("auth");
        ApiFuture<DocumentSnapshot> future = documentReference.get();
        DocumentSnapshot document = null;
        try {
            // Blocks until Firestore answers. A failed or interrupted read makes the method return
            // false, not throw.
            document = future.get();
        } catch (ExecutionException | InterruptedException e) {
            return false;
        }
        // getBoolean yields null when the field is absent, so callers can receive null as well as
        // true or false.
        return document.getBoolean("active");
    }

    public void setUser() {

        Firestore dbFirestore = FirestoreClient.getFirestore();

        // set without merge options replaces the company's whole document with a freshly
        // constructed Parameter.
        dbFirestore.collection("authorized").document(loginService.company().getUsername()).set(new Parameter());
    }

    public Parameter getParameter() {

        Firestore dbFirestore = FirestoreClient.getFirestore();

        DocumentReference documentReference = dbFirestore.collection("authorized").document(loginService.company().getUsername());
        ApiFuture<DocumentSnapshot> future = documentReference.get();
        DocumentSnapshot document = null;
        try {
            // On failure the exception is ignored and document stays null. The assert below is
            // checked only when JVM assertions are enabled.
            document = future.get();
        } catch (ExecutionException | InterruptedException ignored) {

        }
        assert document != null;
        return document.toObject(Parameter.class);
    }

    public void updateParameter(Parameter parameter) {
        Firestore dbFirestore = FirestoreClient.getFirestore();
        // The given Parameter replaces the stored document as a whole; it is not merged field by
        // field.
        dbFirestore.collection("authorized").document(loginService.company().getUsername()).set(parameter);
    }
}
