/*
 * Appends the given text to the configured clock output file, opening and closing the file on each
 * call. IOExceptions from writing or closing are rethrown unchecked.
 */
package gr.solsator.bookingservice.services;

import java.io.FileWriter;
import java.io.IOException;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class WriteFileService {

    @Value("${clock.output.file.path}")
    String outputFilePath;

    public void writeFile(String value) throws IOException {
        // Append mode keeps earlier content. A failure to open the file propagates as the declared
        // IOException.
        FileWriter fileWriter = new FileWriter(outputFilePath, true);
        try {
            fileWriter.write(value);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                fileWriter.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
