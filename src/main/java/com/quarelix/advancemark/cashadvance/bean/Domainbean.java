/*
 * Parses the domain list answer into one DataBean per element of the data array, after BaseBean
 * has taken the status from the same JSON object.
 */
package com.quarelix.advancemark.cashadvance.bean;

import com.android.mvp.library.base.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// The domain list answer: {"status":"1","data":[{"domain":"https://..."}]}.
public class Domainbean extends BaseBean {

    /**
     * Filled once by the constructor, in array order; getData returns this same list.
     */
    public List<DataBean> data = new ArrayList<>();

    public Domainbean(JSONObject json) {
        super(json);
        JSONArray array = json.optJSONArray("data");
        // A missing data array leaves data empty, and an element without a domain key adds a
        // DataBean whose domain is an empty string.
        for (int i = 0; array != null && i < array.length(); i++) {
            data.add(new DataBean(array.optJSONObject(i).optString("domain")));
        }
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        public String domain;

        public DataBean(String domain) {
            this.domain = domain;
        }

        public String getDomain() {
            return domain;
        }
    }
}
