/*
 * Carries one payment toward a sale. It holds a local key and a server id, the sale by both server
 * id and offline id, a date and a reference number, the amount, and how it was paid, with cheque
 * or card details. It also holds the company, a sync flag, the salesman and a note. Each field has
 * a plain accessor, except paidByPosition, which can only be set.
 */
package com.renmebex.lwsaleswise.pojo;

/**
 * Plain data holder for one payment against an invoice.
 */
public class Payments {
    /**
     * A payment carries two ids, offlinePaymentPKID and serverPaymentId. An unset one reads as 0.
     */
    private int offlinePaymentPKID;
    private int serverPaymentId;
    private String currDate;
    /**
     * The sale is linked twice, by saleID and offlineSaleID. Each defaults to 0 when unset.
     */
    private int saleID;
    private int offlineSaleID;
    private String referenceNumber;
    /**
     * The amount is a double, while Products keeps its money values as floats.
     */
    private double amountToBePaid;
    private String paidBy;
    /**
     * The position is stored next to the paidBy text but has no getter, so nothing reads it back
     * through this class.
     */
    private int paidByPosition;
    /**
     * The cheque and card fields are all Strings, so card month and year keep a leading zero such
     * as "07". The fields are independent, and nothing here clears the card fields when the
     * payment method is a cheque.
     */
    private String chequeNumber;
    private String ccNumber;
    private String ccHolderName;
    private String ccMonth;
    private String ccYear;
    private String ccType;
    private int companyID;
    /**
     * The sync state is an int flag, named isSync here and isSynced in Customers.
     */
    private int isSync;
    /**
     * The salesman id is an int here but a String in Customers and OfflinePlaceOrder, so moving it
     * between them needs a conversion.
     */
    private int salesmanID;
    private String note;

    public int getOfflinePaymentPKID() {
        return offlinePaymentPKID;
    }

    public void setOfflinePaymentPKID(int offlinePaymentPKID) {
        this.offlinePaymentPKID = offlinePaymentPKID;
    }

    public int getServerPaymentId() {
        return serverPaymentId;
    }

    public void setServerPaymentId(int serverPaymentId) {
        this.serverPaymentId = serverPaymentId;
    }

    public String getCurrDate() {
        return currDate;
    }

    public void setCurrDate(String currDate) {
        this.currDate = currDate;
    }

    public int getSaleID() {
        return saleID;
    }

    public void setSaleID(int saleID) {
        this.saleID = saleID;
    }

    public int getOfflineSaleID() {
        return offlineSaleID;
    }

    public void setOfflineSaleID(int offlineSaleID) {
        this.offlineSaleID = offlineSaleID;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public double getAmountToBePaid() {
        return amountToBePaid;
    }

    public void setAmountToBePaid(double amountToBePaid) {
        this.amountToBePaid = amountToBePaid;
    }

    public String getPaidBy() {
        return paidBy;
    }

    public void setPaidBy(String paidBy) {
        this.paidBy = paidBy;
    }

    public void setPaidByPosition(int paidByPosition) {
        this.paidByPosition = paidByPosition;
    }

    public String getChequeNumber() {
        return chequeNumber;
    }

    public void setChequeNumber(String chequeNumber) {
        this.chequeNumber = chequeNumber;
    }

    public String getCcNumber() {
        return ccNumber;
    }

    public void setCcNumber(String ccNumber) {
        this.ccNumber = ccNumber;
    }

    public String getCcHolderName() {
        return ccHolderName;
    }

    public void setCcHolderName(String ccHolderName) {
        this.ccHolderName = ccHolderName;
    }

    public String getCcMonth() {
        return ccMonth;
    }

    public void setCcMonth(String ccMonth) {
        this.ccMonth = ccMonth;
    }

    public String getCcYear() {
        return ccYear;
    }

    public void setCcYear(String ccYear) {
        this.ccYear = ccYear;
    }

    public String getCcType() {
        return ccType;
    }

    public void setCcType(String ccType) {
        this.ccType = ccType;
    }

    public int getCompanyID() {
        return companyID;
    }

    public void setCompanyID(int companyID) {
        this.companyID = companyID;
    }

    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    public int getSalesmanID() {
        return salesmanID;
    }

    public void setSalesmanID(int salesmanID) {
        this.salesmanID = salesmanID;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
