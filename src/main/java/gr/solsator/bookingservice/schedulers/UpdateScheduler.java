/*
 * Polls a remote update descriptor and checks whether it offers a newer version than the running
 * app. If so, it downloads the update archive and hands installation to an external updater.jar
 * process. Every decision starts from updateDTO(), which GETs the descriptor from updater.url, or
 * from UPDATER_SOURCE with the app version filled in, and parses it with Gson. The ten-minute
 * check only refreshes the isUpdateAvailable flag. The cron-driven updateCheck works in two
 * passes: a run that finds no archive on disk downloads it, and a later run that finds the archive
 * launches the updater. Progress and failures are pushed to users through NotificationService.
 */
package gr.solsator.bookingservice.schedulers;

import com.google.gson.Gson;

import gr.solsator.bookingservice.dtos.UpdateDTO;
import gr.solsator.bookingservice.dtos.UpdateNotificationDTO;
import gr.solsator.bookingservice.enums.UpdateStatusEnum;
import gr.solsator.bookingservice.services.NotificationService;
import gr.solsator.bookingservice.utils.GenericUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

@Component
public class UpdateScheduler {
    /**
     * The {version} placeholder is replaced with genericUtil.getAppVersion(), so the descriptor
     * requested depends on the running version.
     */
    private static final String UPDATER_SOURCE = "https://updates.example/updatefile/{version}";
    /**
     * Relative to the process working directory; whether DOWNLOAD_PATH/DOWNLOAD_FILE exists
     * decides if updateCheck downloads or installs.
     */
    private static final String DOWNLOAD_PATH = "tempUpdt";
    private static final String DOWNLOAD_FILE = "TimeConnector.zip";

    Logger log = LoggerFactory.getLogger(UpdateScheduler.class);
    @Autowired
    RestTemplate restTemplate;
    @Autowired
    GenericUtil genericUtil;
    @Autowired
    NotificationService notificationService;

    /**
     * In this class isUpdateInProgress is written only through setIsUpdateInProgress, and
     * isUpdateAvailable only by isUpdateNewerThanCurrentVersion.
     */
    private boolean isUpdateInProgress = false;
    private boolean isUpdateAvailable = false;

    /**
     * When the property is absent, the #{null} default leaves the Optional empty. That both
     * selects UPDATER_SOURCE in updateDTO() and enables the http-to-https rewrite in downloadFile.
     */
    @Value("${updater.url:#{null}}")
    private Optional<String> updaterUrl;

    /**
     * Prototype scope means each lookup of this bean calls the method again and gets the flag's
     * value at that moment, rather than one value fixed at startup.
     */
    @Bean
    @Scope("prototype")
    public boolean isUpdateAvailable() {
        return isUpdateAvailable;
    }

    @Bean
    @Scope("prototype")
    public boolean isUpdateInProgress() {
        return isUpdateInProgress;
    }

    public void setIsUpdateInProgress(boolean isUpdateInProgress) {
        log.info("isUpdateInProgress "+isUpdateInProgress);
        this.isUpdateInProgress = isUpdateInProgress;
    }

    /**
     * Returns null for a non-200 success status; 4xx responses arrive instead as
     * HttpClientErrorException thrown by RestTemplate, which the callers catch.
     */
    private UpdateDTO updateDTO()
    {
        String url = updaterUrl.orElseGet(() -> UPDATER_SOURCE.replace("{version}", genericUtil.getAppVersion()));
        ResponseEntity<String> result = restTemplate.exchange(url,HttpMethod.GET,null,String.class);
        if (result.getStatusCode().equals(HttpStatus.OK)) {
            return new Gson().fromJson(result.getBody(), UpdateDTO.class);
        }
        return null;
    }

    /**
     * 300000*2 ms is 600000 ms, one check every ten minutes. The call is made for its side effect
     * of refreshing isUpdateAvailable.
     */
    @Scheduled(fixedRate = 300000*2)
    public void checkIfUpdateIsAvailable() {
        try {
            log.info("Checking for update");
            if (isUpdateNewerThanCurrentVersion()) {

            }
        } catch (Exception e) {
            // Any failure is only logged, so the next scheduled run simply tries again.
            log.error("Error checking for update "+e.getMessage());
        }
    }

    @Scheduled(cron = "0 ${auto.update.time.minutes} ${auto.update.time.hours} * * ${auto.update.days}")
    @Async
    public void updateCheck() throws IOException {
        log.info("updateCheck()");
        try {
            // This descriptor supplies the file URL and expected length, while
            // isUpdateNewerThanCurrentVersion below fetches and checks the descriptor again on its
            // own.
            UpdateDTO updateDTO = updateDTO();
            if (updateDTO!=null) {
                if (isUpdateNewerThanCurrentVersion()) {
                    log.info("Is Pending newer update than current");

                    File downloadFile = new File(DOWNLOAD_PATH + "/" + DOWNLOAD_FILE);
                    try {
                        // A run that downloads does not install; installation happens on a later
                        // trigger that finds the file already in place.
                        if (!downloadFile.exists()) {
                            if (!downloadFile(updateDTO, DOWNLOAD_PATH + "/" + DOWNLOAD_FILE)) {
                                log.error("Failed download file to destination path");
                            }
                        } else {
                            log.info("Starting update procedure");
                            startUpdate();
                        }
                    } catch (IOException e) {
                        log.error("Failed to download file");
                    }
                }
            } else {
                log.error("Failed to parse UpdateDTO");
            }
        } catch (HttpClientErrorException e) {
            e.printStackTrace();
        }
        // Reached on every path that returns normally, clearing the flag whether or not anything
        // was downloaded or installed.
        setIsUpdateInProgress(false);
    }

    /**
     * hasJavaEmbeded is fixed to true, so the updater always runs under jdk-17/bin/java.exe
     * relative to the working directory.
     */
    private String startUpdate() {
        boolean hasJavaEmbeded = true;
        try {
            notificationService.sendUpdateNotification(
                    new UpdateNotificationDTO(false, "Αναβάθμιση σε εξέλιξη, Παρακαλώ περιμένετε!!!", 0));
            log.info("Starting update procedure with updater.jar");
            String javaExecutablePath = hasJavaEmbeded ? "jdk-17"+File.separator+"bin"+File.separator+"java.exe" : "java";
            ProcessBuilder processBuilder = new ProcessBuilder(javaExecutablePath, "-jar", "updater.jar");
            // Merging stderr into stdout lets one reader drain both streams, so the child cannot
            // stall on a full error pipe while this method waits.
            processBuilder.redirectErrorStream(true);
            Process process = processBuilder.start();

            StringBuilder output = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append("\n");
                }
                log.info(line);
            }

            // waitFor is called only after the output has been read to end of stream, so the
            // method blocks for the whole run of the updater.
            int exitCode = process.waitFor();
            log.info("Execution completed with exit code: " + exitCode + "\nOutput:\n" + output.toString());
            return "Execution completed with exit code: " + exitCode + "\nOutput:\n" + output.toString();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            log.error("Error during execution: " + e.getMessage());
            notificationService.sendUpdateNotification(
                    new UpdateNotificationDTO(false, "Αποτυχία αναβάθμισης "+e.getMessage(), 0));
            return "Error during execution: " + e.getMessage();
        }
    }

    /**
     * Parses both versions as integers and compares them numerically. For example, if
     * getVersionFormatted() gives 110 and getAppVersion() gives 105, and the status and expiry
     * checks pass, it returns true. A blank version, a status other than UPDATE_AVAILABLE, an
     * expired or past-end-date descriptor, or a non-numeric version returns false.
     */
    public boolean isUpdateNewerThanCurrentVersion() {
        UpdateDTO updateDTO = updateDTO();
        log.info(updateDTO.toString());
        int currentVersion=0;
        int newVersion=0;
        try {

            if (updateDTO.getVersion().isEmpty()) {
                log.warn("Not found version available");
                return false;
            } else {
                newVersion = Integer.parseInt(updateDTO.getVersionFormatted());
            }

            currentVersion = Integer.parseInt(genericUtil.getAppVersion());
            log.info("Current Version "+currentVersion);
            if (currentVersion<newVersion) {
                log.info("Newer Version found "+newVersion);
            }

            // Checked after the version comparison, so the newer-version log line can appear even
            // when the update is then rejected.
            if (updateDTO.getStatus() != UpdateStatusEnum.UPDATE_AVAILABLE.getCode()) {
                log.warn("Update status: "+UpdateStatusEnum.getDescriptionForCode(updateDTO.getStatus()));
                isUpdateAvailable=false;
                return false;
            }

            if (updateDTO.getExpired() != null && updateDTO.getExpired()) {
                log.warn("Update expired");
                isUpdateAvailable=false;
                return false;
            }

            // The end date is consulted only when the expired flag is present; a null expired
            // skips both expiry checks.
            if (updateDTO.getExpired() != null && !isUpdateDateBeforeToday(updateDTO)) {
                log.warn("Update date expired");
                isUpdateAvailable=false;
                return false;
            }
        } catch(NumberFormatException e) {
            e.printStackTrace();
            isUpdateAvailable=false;
            return false;
        }
        // Reached only when every gate passed, so the flag reflects the numeric comparison alone;
        // equal versions give false.
        isUpdateAvailable=currentVersion<newVersion;
        log.info("isUpdateAvailable "+isUpdateAvailable);
        return currentVersion<newVersion;
    }

    /**
     * Returns true only while the current time is strictly before endDate. An endDate that is null
     * or not in the yyyy-MM-dd'T'HH:mm:ss pattern is logged and yields false.
     */
    private boolean isUpdateDateBeforeToday(UpdateDTO updateDTO) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
        try {
            LocalDateTime dateTime = LocalDateTime.parse(updateDTO.getEndDate(), formatter);
            LocalDateTime currentDateTime = LocalDateTime.now();

            if (currentDateTime.isBefore(dateTime)) {
                log.info("The provided date is eligible for update.");
                return true;
            } else if (dateTime.isEqual(currentDateTime)) {
                log.warn("The provided date is equal to the current date and time.");
                return false;
            } else {
                log.warn("The provided date is after the current date and time. Update not eligible");
                return false;
            }
        } catch (Exception e) {
            log.error("Error parsing date: " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns false after logging when the parent directory cannot be created or the transfer
     * fails. On a failed transfer the partial file is deleted, so the next updateCheck run does
     * not treat it as a complete archive and install it.
     */
    private boolean downloadFile(UpdateDTO updateDTO, String destinationPath) throws IOException {
        log.info("Start download update");
        File destinationDirectory = new File(destinationPath).getParentFile();
        if (!destinationDirectory.exists()) {
            if (!destinationDirectory.mkdirs()) {
                log.error("Failed to create destination directory "+destinationPath);
                return false;
            }
        }

        String updateUrl = updateDTO.getFileUrl();
        if (updaterUrl.isEmpty() && !updateUrl.startsWith("https://")) {
            updateUrl = updateUrl.replaceFirst("^http://", "https://");
        }

        try (InputStream in = new URL(updateUrl).openStream();
             OutputStream out = new FileOutputStream(destinationPath)) {
            log.info("Download update started");
            notificationService.sendUpdateNotification(
                    new UpdateNotificationDTO(true, "Κατέβασμα αναβάθμισης ξεκίνησε", 0));
            byte[] buffer = new byte[1024];
            int bytesRead;
            long totalBytesRead = 0;

            // Stop once the expected length has been read
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
                totalBytesRead += bytesRead;
                // The whole chunk is written before this check. With a 1024-byte buffer and a
                // length of 2500, a stream delivering full chunks stops the loop after 3072 bytes.
                if (totalBytesRead >= updateDTO.getLength()) {
                    break;
                }
            }

            // A stream that ends before the expected length becomes an IOException, so the shared
            // catch block deletes the file and sends the failure notification.
            if (totalBytesRead < updateDTO.getLength()) {
                log.error("Failed download, downloaded "+totalBytesRead+" from "+updateDTO.getLength());
                throw new IOException();
            }
            log.info("Success download "+updateDTO.getFileUrl());
            notificationService.sendUpdateNotification(
                    new UpdateNotificationDTO(false, "Επιτυχία κατεβάσματος αναβάθμισης", 0));
        } catch (IOException e) {
            log.error("Failed to download "+updateDTO.getFileUrl(),e);
            new File(destinationPath).delete();
            notificationService.sendUpdateNotification(
                    new UpdateNotificationDTO(false, "Αποτυχία κατεβάσματος αναβάθμισης", 0));
            return false;
        }

        return true;
    }
}
