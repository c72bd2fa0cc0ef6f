/*
 * Holds usage totals for one terminal: its code and description, plus one count over all time and
 * one for the current day. Plain getters and setters expose them.
 */
package gr.solsator.bookingservice.dtos;

public class MostUsedClockDTO {

    private String terminalCode;
    private String terminalDescription;
    /**
     * Both counts are primitive long, so an unset count reads as 0 rather than null.
     */
    private long usedAllTime;
    private long usedForToday;

    public String getTerminalCode() {
        return terminalCode;
    }

    public void setTerminalCode(String terminalCode) {
        this.terminalCode = terminalCode;
    }

    public String getTerminalDescription() {
        return terminalDescription;
    }

    public void setTerminalDescription(String terminalDescription) {
        this.terminalDescription = terminalDescription;
    }

    public long getUsedAllTime() {
        return usedAllTime;
    }

    public void setUsedAllTime(long usedAllTime) {
        this.usedAllTime = usedAllTime;
    }

    public long getUsedForToday() {
        return usedForToday;
    }

    public void setUsedForToday(long usedForToday) {
        this.usedForToday = usedForToday;
    }

}
