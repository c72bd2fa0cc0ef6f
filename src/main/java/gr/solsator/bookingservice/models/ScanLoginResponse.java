/*
 * JPA entity holding a token and a refresh string, each stored in a column up to 2048 characters;
 * Jackson omits the id when serialising.
 */
package gr.solsator.bookingservice.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Getter;
import lombok.ToString;

@Entity
@ToString
@Getter
public class ScanLoginResponse {

    /**
     * No generated-value strategy, so callers must assign the id through setId before saving.
     */
    @Id
    @JsonIgnore
    private Integer id;

    @Column(name = "token", length = 2048)
    private String token;

    @Column(name = "refresh", length = 2048)
    private String refresh;

    @JsonIgnore
    public void setId(Integer id) {
        this.id = id;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setRefresh(String refresh) {
        this.refresh = refresh;
    }
}
