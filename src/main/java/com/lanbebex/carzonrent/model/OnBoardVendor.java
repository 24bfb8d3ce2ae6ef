/*
 * Maps one row of the on_board_vendor table through ORMLite annotations, with each annotated field
 * becoming a column. Alongside the vendor's name, address, PAN number and bank details, it keeps a
 * separate state string for each onboarding document: address, PAN card, PAN form, agreement,
 * cancelled cheque and revenue sharing. Callers fill an instance through the setters before it is
 * persisted and read it back through the getters. Nothing here validates or links these values;
 * each one is stored exactly as it was set.
 */
package com.lanbebex.carzonrent.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.apache.commons.lang3.builder.ToStringBuilder;

@DatabaseTable(tableName = "on_board_vendor")
public class OnBoardVendor {

	/**
	 * With generatedId, an id left at 0 lets the database choose the key, while
	 * allowGeneratedIdInsert lets a nonzero id given through setId be inserted as it is.
	 */
	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
	private int id;
	@DatabaseField
	private String vendorName;
	@DatabaseField
	private String vendorAddress;
	@DatabaseField
	private String panCardNumber;
	@DatabaseField
	private String vendorAddressState;
	/**
	 * Each of the state columns is a plain nullable string, and nothing in this class limits which
	 * values it may hold.
	 */
	@DatabaseField
	private String panCardState;
	@DatabaseField
	private String panCardFormState;
	@DatabaseField
	private String agreementState;
	@DatabaseField
	private String cancelChequeState;
	@DatabaseField
	private String revenueSharingState;
	@DatabaseField
	private String accountNumber;
	@DatabaseField
	private String ifscCode;
	@DatabaseField
	private String relationShipNumber;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}

	public String getVendorAddress() {
		return vendorAddress;
	}

	public void setVendorAddress(String vendorAddress) {
		this.vendorAddress = vendorAddress;
	}

	public String getPanCardNumber() {
		return panCardNumber;
	}

	public void setPanCardNumber(String panCardNumber) {
		this.panCardNumber = panCardNumber;
	}

	public String getVendorAddressState() {
		return vendorAddressState;
	}

	public void setVendorAddressState(String vendorAddressState) {
		this.vendorAddressState = vendorAddressState;
	}

	public String getPanCardState() {
		return panCardState;
	}

	public void setPanCardState(String panCardState) {
		this.panCardState = panCardState;
	}

	public String getPanCardFormState() {
		return panCardFormState;
	}

	public void setPanCardFormState(String panCardFormState) {
		this.panCardFormState = panCardFormState;
	}

	public String getAgreementState() {
		return agreementState;
	}

	public void setAgreementState(String agreementState) {
		this.agreementState = agreementState;
	}

	public String getCancelChequeState() {
		return cancelChequeState;
	}

	public void setCancelChequeState(String cancelChequeState) {
		this.cancelChequeState = cancelChequeState;
	}

	public String getRevenueSharingState() {
		return revenueSharingState;
	}

	public void setRevenueSharingState(String revenueSharingState) {
		this.revenueSharingState = revenueSharingState;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public String getIfscCode() {
		return ifscCode;
	}

	public void setIfscCode(String ifscCode) {
		this.ifscCode = ifscCode;
	}

	@Override
	public String toString() {
		// Builds the string by reflection over every field, so the output also contains the
		// account number and IFSC code.
		return ToStringBuilder.reflectionToString(OnBoardVendor.this);
	}

}
