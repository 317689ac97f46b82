/*
 * Holds one sales invoice record as a mutable bean: invoice identifiers, customer, salesman,
 * company, delivery and assignment ids, amounts, status values and a selection flag. Every method
 * reads or writes a single field, so no call order is needed and nothing is validated or derived.
 * The class implements Serializable and marks no field transient, so every field, including the
 * selection flag, is part of the serialized form.
 */
package com.renmebex.lwsaleswise.pojo;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure; adding, removing
 * or retyping a field changes it, and streams written before the change no longer deserialize.
 */
public class SalesOrder implements Serializable
{
	private int invoiceNo;
	private String customerNm;
	private String date;
	/**
	 * Stored as float while paidAmount and remaingAmount are double, so arithmetic mixing them
	 * widens this value; for example, 0.1f becomes 0.10000000149011612.
	 */
	private float totalAmt;
	private int custId;
	private int status;
	/**
	 * Kept apart from the int invoiceNo: neither setter touches the other, so filling one leaves
	 * the other at null or 0.
	 */
	private String invoiceNumber;
	private double paidAmount;
	/**
	 * Not computed from totalAmt and paidAmount: with a total of 100 and 40 paid, it stays 0.0
	 * until setRemaingAmount(60) is called.
	 */
	private double remaingAmount;
	private int deliveryID;
	private String assignDate;
	private int assignID;
	private int assignInvoiceId;
	private int assignPersonId;
	private String salesmanName;
	private String paymentStatus;
	private int companyId;
	private int salesmanId;

	private int invoiceSerialNumber;

	private int totalItems;
/**
 * An int rather than a boolean, so it defaults to 0 and accepts any value.
 */
private int isStatusUpdated;
	/**
	 * Has no access modifier, so classes in the same package can read and write it directly
	 * without the accessors.
	 */
	int offlineSaleDeveryId;


	/**
	 * Because the field is is-prefixed, the accessors isSelected and setSelected expose a bean
	 * property named selected, which defaults to false.
	 */
	private boolean isSelected;

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean selected) {
		isSelected = selected;
	}

	public int getInvoiceSerialNumber() {
		return invoiceSerialNumber;
	}

	public void setInvoiceSerialNumber(int invoiceSerialNumber) {
		this.invoiceSerialNumber = invoiceSerialNumber;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCustId() {
		return custId;
	}

	public void setCustId(int custid) {
		custId = custid;
	}

	public int getInvoiceNo()
	{
		return invoiceNo;
	}

	public void setInvoiceNo(int invoiceNo)
	{
		this.invoiceNo = invoiceNo;
	}

	public String getCustomerNm()
	{
		return customerNm;
	}

	public void setCustomerNm(String customerNm)
	{
		this.customerNm = customerNm;
	}

	public float getTotalAmt()
	{
		return totalAmt;
	}

	public void setTotalAmt(float totalAmt)
	{
		this.totalAmt = totalAmt;
	}

	public String getDate()
	{
		return date;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public String getInvoiceNumber()
	{
		return invoiceNumber;
	}

	public void setInvoiceNumber(String invoiceNumber)
	{
		this.invoiceNumber = invoiceNumber;
	}

	public double getPaidAmount()
	{
		return paidAmount;
	}

	public void setPaidAmount(double paidAmount)
	{
		this.paidAmount = paidAmount;
	}

	public double getRemaingAmount()
	{
		return remaingAmount;
	}

	public void setRemaingAmount(double remaingAmount)
	{
		this.remaingAmount = remaingAmount;
	}

	public int getDeliveryID()
	{
		return deliveryID;
	}

	public void setDeliveryID(int deliveryID)
	{
		this.deliveryID = deliveryID;
	}

	public int getAssignID()
	{
		return assignID;
	}

	public void setAssignID(int assignID)
	{
		this.assignID = assignID;
	}

	public String getAssignDate()
	{
		return assignDate;
	}

	public void setAssignDate(String assignDate)
	{
		this.assignDate = assignDate;
	}

	public String getSalesmanName()
	{
		return salesmanName;
	}

	public void setSalesmanName(String salesmanName)
	{
		this.salesmanName = salesmanName;
	}

	public int getAssignPersonId()
	{
		return assignPersonId;
	}

	public void setAssignPersonId(int assignPersonId)
	{
		this.assignPersonId = assignPersonId;
	}

	public int getAssignInvoiceId()
	{
		return assignInvoiceId;
	}

	public void setAssignInvoiceId(int assignInvoiceId)
	{
		this.assignInvoiceId = assignInvoiceId;
	}

	public String getPaymentStatus()
	{
		return paymentStatus;
	}

	public void setPaymentStatus(String paymentStatus)
	{
		this.paymentStatus = paymentStatus;
	}

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public int getSalesmanId() {
		return salesmanId;
	}

	public void setSalesmanId(int salesmanId) {
		this.salesmanId = salesmanId;
	}

	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	public int getOfflineSaleDeveryId()
	{
		return offlineSaleDeveryId;
	}
	public void setOfflineSaleDeveryId(int offlineSaleDeveryId)
	{
		this.offlineSaleDeveryId = offlineSaleDeveryId;
	}
	public int getIsStatusUpdated() {
		return isStatusUpdated;
	}

	public void setIsStatusUpdated(int isStatusUpdated) {
		this.isStatusUpdated = isStatusUpdated;
	}
}
