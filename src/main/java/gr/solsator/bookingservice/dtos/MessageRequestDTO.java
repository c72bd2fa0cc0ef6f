/*
 * Mutable message carrier. Its four argument constructors set progressively more of type, content,
 * serialNumber and terminalCode, and leave the remaining fields null. Plain getters and setters
 * then read or replace any field.
 */
package gr.solsator.bookingservice.dtos;

public class MessageRequestDTO {

    private String type;
    private String content;
    private String serialNumber;
    private String terminalCode;

    /**
     * Only content is set here; type, serialNumber and terminalCode stay null until their setters
     * are called.
     */
    public MessageRequestDTO(String content) {
        this.content = content;
    }

    public MessageRequestDTO(String type, String content) {
        this.type = type;
        this.content = content;
    }

    public MessageRequestDTO(String type, String content, String serialNumber) {
        this.type = type;
        this.content = content;
        this.serialNumber = serialNumber;
    }

    public MessageRequestDTO(String type, String content, String serialNumber, String terminalCode) {
        this.type = type;
        this.content = content;
        this.serialNumber = serialNumber;
        this.terminalCode = terminalCode;
    }

    /**
     * Leaves all four fields null, so every value must come through the setters.
     */
    public MessageRequestDTO() {
    }
    
    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getTerminalCode() {
        return terminalCode;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setContent(final String content) {
        this.content = content;
    }

    public void setSerialNumber(final String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setTerminalCode(final String terminalCode) {
        this.terminalCode = terminalCode;
    }

}
