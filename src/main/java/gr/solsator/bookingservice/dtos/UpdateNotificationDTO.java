/*
 * Reports update progress as an in-progress flag, a message and an Integer progress value. These
 * are set through the three-argument constructor or the setters.
 */
package gr.solsator.bookingservice.dtos;

public class UpdateNotificationDTO {

    /**
     * Defaults to false. The no-argument constructor keeps this default, while message and
     * progress stay null.
     */
    private boolean isInProgress = false;
    private String message;
    private Integer progress;

    public boolean isInProgress() {
        return isInProgress;
    }

    public String getMessage() {
        return message;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setInProgress(final boolean isInProgress) {
        this.isInProgress = isInProgress;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public void setProgress(final Integer progress) {
        this.progress = progress;
    }

    public UpdateNotificationDTO(final boolean isInProgress, final String message, final Integer progress) {
        this.isInProgress = isInProgress;
        this.message = message;
        this.progress = progress;
    }

    public UpdateNotificationDTO() {
    }

}
