/*
 * Maps an update response through Gson: @SerializedName binds each field to a capitalized JSON
 * key, @Expose marks it, and Lombok supplies accessors and toString. getVersionFormatted turns the
 * dotted version into a compact digit string.
 */
package gr.solsator.bookingservice.dtos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@Getter
@Setter
public class UpdateDTO {

    @SerializedName("OtherFiles")
    @Expose
    private List<Object> otherFiles;

    @SerializedName("Serial")
    @Expose
    private String serial;
    
    @SerializedName("RunningMode")
    @Expose
    private Integer runningMode;

    @SerializedName("Dkey")
    @Expose
    private String dkey;

    @SerializedName("FileUrl")
    @Expose
    private String fileUrl;

    @SerializedName("HFileUrl")
    @Expose
    private String hFileUrl;

    @SerializedName("Length")
    @Expose
    private Integer length;

    @SerializedName("Version")
    @Expose
    private String version;

    @SerializedName("EndDate")
    @Expose
    private String endDate;

    @SerializedName("Expired")
    @Expose
    private Boolean expired;

    @SerializedName("Status")
    @Expose
    private Integer status;

    @SerializedName("ResponseDescription")
    @Expose
    private String responseDescription;

    //pads every dot-separated part of the version to two digits and joins them, e.g. 2.66.15.01 -> 02661501
    public String getVersionFormatted() {
        // split takes a regex, so the dot must be escaped. A null version throws
        // NullPointerException here.
        String[] parts = version.split("\\.");
        StringBuilder stringBuilder = new StringBuilder();
        for (String part : parts) {
            // Each part must be a plain integer, otherwise NumberFormatException propagates.
            // Parsing drops leading zeros, so "01" becomes 1 before padding.
            int intValue = Integer.parseInt(part);
            // %02d pads to at least two digits but never truncates: 5 adds "05", while 123 adds
            // all three digits, so output length is not fixed.
            String formattedValue = String.format("%02d", intValue);
            stringBuilder.append(formattedValue);
        }
        return stringBuilder.toString();
    }

}
