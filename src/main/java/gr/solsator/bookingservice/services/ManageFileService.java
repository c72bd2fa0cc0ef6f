/*
 * Takes the booking .dat file at booking.file.path, moves it into the temporary folder under a
 * timestamped name, and returns its lines. readAndMoveFile is the public entry: it calls moveFile,
 * then readFile on the moved copy, and then optionally deleteFile. moveFile logs any configuration
 * or filesystem problem and turns it into a null result, which readAndMoveFile passes back to its
 * caller.
 */
package gr.solsator.bookingservice.services;

import gr.solsator.bookingservice.utils.DateUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ManageFileService {

    Logger log = LoggerFactory.getLogger(ManageFileService.class);

    @Value("${booking.file.path}")
    String bookingRootFilePath;

    @Value("${booking.file.termporary.path:}")
    String termporaryFilePath;

    /**
     * Read the .dat file
     * @param file
     * @return List<String> of records in .dat file
     * @throws IOException
     */
    private List<String> readFile(File file) throws IOException {
        return Files.readAllLines(Path.of(file.getAbsolutePath()));
    }

    /**
     * Moves the file to temporary folder and changes the file name
     * @return file object
     */
    private File moveFile(){
        // Both paths must be non-blank before the filesystem is touched. The temporary path
        // defaults to an empty string when its property is absent, so this check also covers a
        // missing property.
        if(bookingRootFilePath == null || bookingRootFilePath.isBlank()){
            log.error("bookingFile.root.path is empty");
            return null;
        }

        if(termporaryFilePath == null || termporaryFilePath.isBlank()){
            log.error("booking.file.termporary.path is empty");
            return null;
        }

        File bookingRootFolder = new File(bookingRootFilePath);
        if(!bookingRootFolder.exists()){
            log.error("booking.file.path file not found "+bookingRootFolder);
            return null;
        }

        File bookingRootFile = new File(bookingRootFilePath);
        if(!bookingRootFile.exists()){
            log.error("not found file "+bookingRootFile.getAbsolutePath());
            return null;
        }

        //check if temp folder exists
        File tempFolder = new File(termporaryFilePath);
        // Creates the temp folder, including its parents, on first use; if mkdirs returns false,
        // the move ends with null.
        if(!tempFolder.isDirectory()) {
            if(!tempFolder.mkdirs()){
                log.error("temp folder can't created "+termporaryFilePath);
                return null;
            }else{
                log.info("temp folder just created "+termporaryFilePath);
            }
        }

        // The target name is the current DateUtil timestamp plus .dat. If a file of that name
        // already exists, Files.move without options throws, and the method returns null.
        File renamedFile = new File(termporaryFilePath+File.separator+ DateUtil.timeStamp()+".dat");
        try {
            Files.move(Paths.get(bookingRootFile.getAbsolutePath()), Paths.get(renamedFile.getAbsolutePath()));
            return new File(renamedFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            log.error("failed to move file");
            return null;
        }
    }

    /**
     * Moves the .dat file to the temporary folder and reads it
     * @return List<String> records
     * @throws IOException
     */
    public List<String> readAndMoveFile(boolean deleteAfterCompletion) throws IOException {
        List<String> fileList = null;
        File file = moveFile();

        if(file == null){
            return null;
        }

        // Reads the moved copy rather than the original path, because the original no longer
        // exists after the move. An IOException from reading propagates to the caller.
        fileList = readFile(file);
        // With deleteAfterCompletion, the moved copy is removed once its lines are in memory;
        // otherwise it stays in the temp folder. The delete result is only logged and does not
        // change what is returned.
        if(deleteAfterCompletion){
            if(file.exists()) {
                deleteFile(file);
            }
        }

        return fileList;
    }

    /**
     * Deletes a file from filesystem
     * @param file
     * @return true or false
     */
    private Boolean deleteFile(File file){
        boolean isFileDelete = file.delete();
        if(!isFileDelete){
            log.error("file not deleted "+file.getAbsolutePath());
        }else{
            log.info("file deleted correctly "+file.getAbsolutePath());
        }
        return isFileDelete;
    }
}
