/*
 * Pairs each update status with a numeric code and an English description. The codes are not
 * contiguous: 0, 1, 6 and 10.
 */
package gr.solsator.bookingservice.enums;

public enum UpdateStatusEnum {

    NO_UPDATE(0, "There is no update to get"),
    UPDATE_AVAILABLE(1, "There is an update to get"),
    NOT_AUTHORIZED(6, "Not authorized to update (hashcode was not found in records)"),
    SERVICE_MODE(10, "In service mode (for internal maintenance, no updates are served)");

    private final int code;
    private final String description;

    UpdateStatusEnum(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Scans values() in order and returns the first matching description. An unknown code such as
     * 3 gets a fallback text containing the code, rather than null or an exception.
     */
    public static String getDescriptionForCode(int code) {
        for (UpdateStatusEnum status : UpdateStatusEnum.values()) {
            if (status.getCode() == code) {
                return status.getDescription();
            }
        }
        return "Description not found for code: " + code;
    }
}
