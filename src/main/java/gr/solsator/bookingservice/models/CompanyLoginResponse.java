/*
 * Stores the result of a company login as a JPA entity: issued token strings with their expiry
 * texts, a few account flags, and the AccountLoginSubscription entries that belong to it. Each
 * entry's companyLoginResponse field owns the link, all operations cascade to the entries, and
 * entries dropped from the list are deleted. equals and hashCode compare the same nine fields in
 * the same order, including the subscription list, and toString prints them all.
 */
package gr.solsator.bookingservice.models;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;

@Entity
public class CompanyLoginResponse {
    /**
     * The key has no generated value, so callers must assign id before persisting.
     */
    @Id
    private Integer id;
    /**
     * Widened to 2048 characters because the token text can exceed the JPA default string length
     * of 255.
     */
    @Column(name = "jwt", length = 2048)
    private String jwt;
    private String jwtExpiration;
    private String jwtRefreshToken;
    private String jwtRefreshTokenExpiration;
    private Boolean isMerchant;
    private Boolean isSandbox;
    /**
     * orphanRemoval deletes an entry's row once it is dropped from this list, and CascadeType.ALL
     * persists, merges and removes entries along with the parent. Because of mappedBy, adding an
     * entry here alone does not set its foreign key; its setCompanyLoginResponse must also point
     * to this object.
     */
    @OneToMany(mappedBy = "companyLoginResponse", cascade = CascadeType.ALL, fetch = FetchType.LAZY, orphanRemoval = true)
    private List<AccountLoginSubscription> subscriptions;
    private Boolean twoFactorAuthenticationEnabled;

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof CompanyLoginResponse)) return false;
        final CompanyLoginResponse other = (CompanyLoginResponse) o;
        // canEqual lets a subclass that overrides it refuse equality with a plain instance, which
        // keeps equals symmetric across the hierarchy.
        if (!other.canEqual(this)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$isMerchant = this.getIsMerchant();
        final Object other$isMerchant = other.getIsMerchant();
        if (this$isMerchant == null ? other$isMerchant != null : !this$isMerchant.equals(other$isMerchant))
            return false;
        final Object this$isSandbox = this.getIsSandbox();
        final Object other$isSandbox = other.getIsSandbox();
        if (this$isSandbox == null ? other$isSandbox != null : !this$isSandbox.equals(other$isSandbox)) return false;
        final Object this$twoFactorAuthenticationEnabled = this.getTwoFactorAuthenticationEnabled();
        final Object other$twoFactorAuthenticationEnabled = other.getTwoFactorAuthenticationEnabled();
        if (this$twoFactorAuthenticationEnabled == null ? other$twoFactorAuthenticationEnabled != null : !this$twoFactorAuthenticationEnabled.equals(other$twoFactorAuthenticationEnabled))
            return false;
        final Object this$jwt = this.getJwt();
        final Object other$jwt = other.getJwt();
        if (this$jwt == null ? other$jwt != null : !this$jwt.equals(other$jwt)) return false;
        final Object this$jwtExpiration = this.getJwtExpiration();
        final Object other$jwtExpiration = other.getJwtExpiration();
        if (this$jwtExpiration == null ? other$jwtExpiration != null : !this$jwtExpiration.equals(other$jwtExpiration))
            return false;
        final Object this$jwtRefreshToken = this.getJwtRefreshToken();
        final Object other$jwtRefreshToken = other.getJwtRefreshToken();
        if (this$jwtRefreshToken == null ? other$jwtRefreshToken != null : !this$jwtRefreshToken.equals(other$jwtRefreshToken))
            return false;
        final Object this$jwtRefreshTokenExpiration = this.getJwtRefreshTokenExpiration();
        final Object other$jwtRefreshTokenExpiration = other.getJwtRefreshTokenExpiration();
        if (this$jwtRefreshTokenExpiration == null ? other$jwtRefreshTokenExpiration != null : !this$jwtRefreshTokenExpiration.equals(other$jwtRefreshTokenExpiration))
            return false;
        // List.equals compares entries pairwise with AccountLoginSubscription.equals, which that
        // class leaves as Object identity, so two responses holding separate but identical
        // subscription objects are unequal; reading the list may also trigger loading of the lazy
        // collection.
        final Object this$subscriptions = this.getSubscriptions();
        final Object other$subscriptions = other.getSubscriptions();
        if (this$subscriptions == null ? other$subscriptions != null : !this$subscriptions.equals(other$subscriptions))
            return false;
        // Reached only when all nine fields match, with a null matching only another null.
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof CompanyLoginResponse;
    }

    @Override
    public int hashCode() {
        // Each field folds in as result*59 plus its hash, with 43 standing in for null; for
        // example id 5 gives 1*59+5=64, then a null isMerchant gives 64*59+43=3819, and so on
        // through the subscription list.
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $isMerchant = this.getIsMerchant();
        result = result * PRIME + ($isMerchant == null ? 43 : $isMerchant.hashCode());
        final Object $isSandbox = this.getIsSandbox();
        result = result * PRIME + ($isSandbox == null ? 43 : $isSandbox.hashCode());
        final Object $twoFactorAuthenticationEnabled = this.getTwoFactorAuthenticationEnabled();
        result = result * PRIME + ($twoFactorAuthenticationEnabled == null ? 43 : $twoFactorAuthenticationEnabled.hashCode());
        final Object $jwt = this.getJwt();
        result = result * PRIME + ($jwt == null ? 43 : $jwt.hashCode());
        final Object $jwtExpiration = this.getJwtExpiration();
        result = result * PRIME + ($jwtExpiration == null ? 43 : $jwtExpiration.hashCode());
        final Object $jwtRefreshToken = this.getJwtRefreshToken();
        result = result * PRIME + ($jwtRefreshToken == null ? 43 : $jwtRefreshToken.hashCode());
        final Object $jwtRefreshTokenExpiration = this.getJwtRefreshTokenExpiration();
        result = result * PRIME + ($jwtRefreshTokenExpiration == null ? 43 : $jwtRefreshTokenExpiration.hashCode());
        final Object $subscriptions = this.getSubscriptions();
        result = result * PRIME + ($subscriptions == null ? 43 : $subscriptions.hashCode());
        return result;
    }

    public Integer getId() {
        return this.id;
    }

    public String getJwt() {
        return this.jwt;
    }

    public String getJwtExpiration() {
        return this.jwtExpiration;
    }

    public String getJwtRefreshToken() {
        return this.jwtRefreshToken;
    }

    public String getJwtRefreshTokenExpiration() {
        return this.jwtRefreshTokenExpiration;
    }

    public Boolean getIsMerchant() {
        return this.isMerchant;
    }

    public Boolean getIsSandbox() {
        return this.isSandbox;
    }

    public List<AccountLoginSubscription> getSubscriptions() {
        return this.subscriptions;
    }

    public Boolean getTwoFactorAuthenticationEnabled() {
        return this.twoFactorAuthenticationEnabled;
    }

    public void setId(final Integer id) {
        this.id = id;
    }

    public void setJwt(final String jwt) {
        this.jwt = jwt;
    }

    public void setJwtExpiration(final String jwtExpiration) {
        this.jwtExpiration = jwtExpiration;
    }

    public void setJwtRefreshToken(final String jwtRefreshToken) {
        this.jwtRefreshToken = jwtRefreshToken;
    }

    public void setJwtRefreshTokenExpiration(final String jwtRefreshTokenExpiration) {
        this.jwtRefreshTokenExpiration = jwtRefreshTokenExpiration;
    }

    public void setIsMerchant(final Boolean isMerchant) {
        this.isMerchant = isMerchant;
    }

    public void setIsSandbox(final Boolean isSandbox) {
        this.isSandbox = isSandbox;
    }

    public void setSubscriptions(final List<AccountLoginSubscription> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public void setTwoFactorAuthenticationEnabled(final Boolean twoFactorAuthenticationEnabled) {
        this.twoFactorAuthenticationEnabled = twoFactorAuthenticationEnabled;
    }

    @Override
    public String toString() {
        // Prints both tokens in full, and each subscription through its own toString, which omits
        // the back link and so does not loop back here.
        return "CompanyLoginResponse(id=" + this.getId() + ", jwt=" + this.getJwt() + ", jwtExpiration=" + this.getJwtExpiration() + ", jwtRefreshToken=" + this.getJwtRefreshToken() + ", jwtRefreshTokenExpiration=" + this.getJwtRefreshTokenExpiration() + ", isMerchant=" + this.getIsMerchant() + ", isSandbox=" + this.getIsSandbox() + ", subscriptions=" + this.getSubscriptions() + ", twoFactorAuthenticationEnabled=" + this.getTwoFactorAuthenticationEnabled() + ")";
    }
}
