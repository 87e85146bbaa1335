/*
 * Holds the subscription state from the member JSON: a flag and three date strings kept in raw
 * form. showSubscribeEndDate reformats the end date for display only when the flag is true,
 * delegating parsing and formatting to DateHelper.
 */
package com.renriro.knshAudioBook.modelv2;

import com.renriro.knshAudioBook.utils.DateHelper;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class Subscribe {
    /**
     * Defaults to false, so a missing key sends showSubscribeEndDate down its unformatted branch.
     */
    @JsonProperty("is_subscribe")
    boolean isSubscribe = false;
    @JsonProperty("subscribe_start_date")
    String subscribeStartDate;
    @JsonProperty("subscribe_end_date")
    String subscribeEndDate;
    @JsonProperty("first_subscribe_date")
    String firstSubscribeDate;

    /**
     * When subscribed, reads subscribeEndDate with pattern yyyyMMddHHmmss and rewrites it as
     * yyyy-MM-dd HH:mm, dropping the seconds. Otherwise it returns the stored string unchanged,
     * which may be null. The stored field is never modified.
     */
    public String showSubscribeEndDate() {
        if (isSubscribe) {
            Date dateEnd = DateHelper.parseDateByString(subscribeEndDate, "yyyyMMddHHmmss");
            return DateHelper.parseStringByDate(dateEnd, "yyyy-MM-dd HH:mm");
        }
        else {
            return subscribeEndDate;
        }
    }

    public boolean getIsSubscribe() {
        return isSubscribe;
    }

    public void setIsSubscribe(boolean isSubscribe) {
        this.isSubscribe = isSubscribe;
    }

    public String getSubscribeStartDate() {
        return subscribeStartDate;
    }

    public void setSubscribeStartDate(String subscribeStartDate) {
        this.subscribeStartDate = subscribeStartDate;
    }

    public String getSubscribeEndDate() {
        return subscribeEndDate;
    }

    public void setSubscribeEndDate(String subscribeEndDate) {
        this.subscribeEndDate = subscribeEndDate;
    }

    public String getFirstSubscribeDate() {
        return firstSubscribeDate;
    }

    public void setFirstSubscribeDate(String firstSubscribeDate) {
        this.firstSubscribeDate = firstSubscribeDate;
    }
}
