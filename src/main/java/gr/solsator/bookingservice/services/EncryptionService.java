package gr.solsator.bookingservice.services;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.crypto.encrypt.Encryptors;
import org.springframework.security.crypto.encrypt.TextEncryptor;
import org.springframework.stereotype.Service;

/**
 * Encrypts the credentials and tokens kept in the database (AES-GCM, key from the settings).
 */
@Service
public class EncryptionService {

    @Value("${encryption.password}")
    String password;

    @Value("${encryption.salt}")
    String salt;

    private TextEncryptor textEncryptor;

    @PostConstruct
    public void init() {
        textEncryptor = Encryptors.delux(password, salt);
    }

    public String encrypt(String value) {
        return value == null ? null : textEncryptor.encrypt(value);
    }

    /**
     * @return the plain value, or the value unchanged when it was not encrypted by this service
     */
    public String decrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            return textEncryptor.decrypt(value);
        } catch (RuntimeException notEncrypted) {
            return value;
        }
    }
}
