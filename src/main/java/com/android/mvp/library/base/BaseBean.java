/*
 * Holds the status of a market API answer; subclasses such as Domainbean call this constructor
 * first and then read their own fields.
 */
package com.android.mvp.library.base;

import org.json.JSONObject;

// A market API answer: its status is "1" when the request was accepted.
public class BaseBean {

    public String status;

    public BaseBean(JSONObject json) {
        // A missing status key gives an empty string rather than null.
        status = json.optString("status");
    }

    public String getStatus() {
        return status;
    }
}
