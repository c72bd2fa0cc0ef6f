/*
 * Declares six private String fields and no accessors, constructors or other methods.
 */
package gr.solsator.bookingservice.dtos;

public class ScanDtoResponse {

    private String type;
    private String name;
    private String status;
    private String detail;
    private String instance;
    private String traceId;
}
