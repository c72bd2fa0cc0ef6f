/*
 * Holds one subscription entry that belongs to a company login record. It is persisted as a JPA
 * entity and read or written through plain accessors. Each row is keyed by appIdentifier and
 * points back to its owning CompanyLoginResponse through a lazily loaded many-to-one link. That
 * link is the side that stores the foreign key, while CompanyLoginResponse reaches these entries
 * through its subscriptions collection. When the object graph is written as JSON, Jackson skips
 * the back link so that parent and children do not serialize each other without end.
 */
package gr.solsator.bookingservice.models;

import com.fasterxml.jackson.annotation.JsonBackReference;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

@Entity
public class AccountLoginSubscription {
    private String itemIdentifier;
    private Integer status;
    private String itemDescription;
    private String name;
    private String subscriptionUserId;
    /**
     * appIdentifier, not itemIdentifier or subscriptionUserId, is the primary key, so two entries
     * sharing an appIdentifier map to the same row even if they hang under different parents; it
     * has no generated value and must be set before persisting.
     */
    @Id
    private String appIdentifier;
    private String url1;
    private String url2;
    private String itemImageUrl;
    private String userDefText01;
    private String userDefText02;
    private String userDefText03;
    private String userDefText04;
    /**
     * The flags are Boolean wrappers rather than primitives, so each stays null until set, and a
     * caller that unboxes one into a boolean gets a NullPointerException in that case.
     */
    private Boolean isDefault;
    /**
     * Kept as raw text; nothing in this class parses it or checks its format.
     */
    private String expirationDate;
    private Boolean hasPendingNotifications;
    private Boolean selected;
    private Boolean isConnectedWithEpsilon;
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "company_login_response_id")
    @JsonBackReference
    private CompanyLoginResponse companyLoginResponse;

    @Override
    public String toString() {
        // Leaves out companyLoginResponse, which keeps this from recursing, since
        // CompanyLoginResponse.toString prints its whole subscriptions list; it also avoids
        // touching the lazily fetched parent.
        return "AccountLoginSubscription{" +
                "itemIdentifier='" + itemIdentifier + '\'' +
                ", status=" + status +
                ", itemDescription='" + itemDescription + '\'' +
                ", name='" + name + '\'' +
                ", subscriptionUserId='" + subscriptionUserId + '\'' +
                ", appIdentifier='" + appIdentifier + '\'' +
                ", url1='" + url1 + '\'' +
                ", url2='" + url2 + '\'' +
                ", itemImageUrl='" + itemImageUrl + '\'' +
                ", userDefText01='" + userDefText01 + '\'' +
                ", userDefText02='" + userDefText02 + '\'' +
                ", userDefText03='" + userDefText03 + '\'' +
                ", userDefText04='" + userDefText04 + '\'' +
                ", isDefault=" + isDefault +
                ", expirationDate='" + expirationDate + '\'' +
                ", hasPendingNotifications=" + hasPendingNotifications +
                ", selected=" + selected +
                ", isConnectedWithEpsilon=" + isConnectedWithEpsilon +
                '}';
    }

    public String getItemIdentifier() {
        return this.itemIdentifier;
    }

    public Integer getStatus() {
        return this.status;
    }

    public String getItemDescription() {
        return this.itemDescription;
    }

    public String getName() {
        return this.name;
    }

    public String getSubscriptionUserId() {
        return this.subscriptionUserId;
    }

    public String getAppIdentifier() {
        return this.appIdentifier;
    }

    public String getUrl1() {
        return this.url1;
    }

    public String getUrl2() {
        return this.url2;
    }

    public String getItemImageUrl() {
        return this.itemImageUrl;
    }

    public String getUserDefText01() {
        return this.userDefText01;
    }

    public String getUserDefText02() {
        return this.userDefText02;
    }

    public String getUserDefText03() {
        return this.userDefText03;
    }

    public String getUserDefText04() {
        return this.userDefText04;
    }

    public Boolean getIsDefault() {
        return this.isDefault;
    }

    public String getExpirationDate() {
        return this.expirationDate;
    }

    public Boolean getHasPendingNotifications() {
        return this.hasPendingNotifications;
    }

    public Boolean getSelected() {
        return this.selected;
    }

    public Boolean getIsConnectedWithEpsilon() {
        return this.isConnectedWithEpsilon;
    }

    public CompanyLoginResponse getCompanyLoginResponse() {
        return this.companyLoginResponse;
    }

    public void setItemIdentifier(final String itemIdentifier) {
        this.itemIdentifier = itemIdentifier;
    }

    public void setStatus(final Integer status) {
        this.status = status;
    }

    public void setItemDescription(final String itemDescription) {
        this.itemDescription = itemDescription;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setSubscriptionUserId(final String subscriptionUserId) {
        this.subscriptionUserId = subscriptionUserId;
    }

    public void setAppIdentifier(final String appIdentifier) {
        this.appIdentifier = appIdentifier;
    }

    public void setUrl1(final String url1) {
        this.url1 = url1;
    }

    public void setUrl2(final String url2) {
        this.url2 = url2;
    }

    public void setItemImageUrl(final String itemImageUrl) {
        this.itemImageUrl = itemImageUrl;
    }

    public void setUserDefText01(final String userDefText01) {
        this.userDefText01 = userDefText01;
    }

    public void setUserDefText02(final String userDefText02) {
        this.userDefText02 = userDefText02;
    }

    public void setUserDefText03(final String userDefText03) {
        this.userDefText03 = userDefText03;
    }

    public void setUserDefText04(final String userDefText04) {
        this.userDefText04 = userDefText04;
    }

    public void setIsDefault(final Boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setExpirationDate(final String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setHasPendingNotifications(final Boolean hasPendingNotifications) {
        this.hasPendingNotifications = hasPendingNotifications;
    }

    public void setSelected(final Boolean selected) {
        this.selected = selected;
    }

    public void setIsConnectedWithEpsilon(final Boolean isConnectedWithEpsilon) {
        this.isConnectedWithEpsilon = isConnectedWithEpsilon;
    }

    /**
     * Pair this with adding the entry to the parent's subscriptions list, so the in-memory graph
     * and the stored column agree.
     */
    public void setCompanyLoginResponse(final CompanyLoginResponse companyLoginResponse) {
        this.companyLoginResponse = companyLoginResponse;
    }
}
