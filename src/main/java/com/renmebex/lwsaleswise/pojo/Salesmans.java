package com.renmebex.lwsaleswise.pojo;

import java.io.Serializable;

/**
 * Plain data holder for one salesman of the company; Serializable so it can be passed in an
 * Intent or Bundle.
 */
public class Salesmans implements Serializable {
    /**
     * No explicit serialVersionUID is set, so adding or changing fields changes the computed one,
     * and both ends of a serialized copy must use the same class.
     */
    private int id;
    private String salesmanName;
    private String email;
    /**
     * Kept as plain text; this class puts no rule on which values it may hold.
     */
    private String loginStatus;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSalesmanName() {
        return salesmanName;
    }

    public void setSalesmanName(String salesmanName) {
        this.salesmanName = salesmanName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(String loginStatus) {
        this.loginStatus = loginStatus;
    }
}
