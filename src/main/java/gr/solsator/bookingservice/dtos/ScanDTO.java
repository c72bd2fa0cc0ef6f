/*
 * Carries one scan as four strings (card, terminal, inout, dt), with hand-written getters and
 * setters and a Lombok toString.
 */
package gr.solsator.bookingservice.dtos;

import lombok.ToString;

@ToString
public class ScanDTO {

    private String card;
    private String terminal;
    /**
     * Kept as a String, unlike the Integer io of EpsilonDTO, so no numeric check happens on
     * assignment.
     */
    private String inout;
    private String dt;

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public void setInout(String inout) {
        this.inout = inout;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getTerminal() {
        return terminal;
    }

    public String getInout() {
        return inout;
    }

    public String getDt() {
        return dt;
    }

}
