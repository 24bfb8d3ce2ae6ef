/*
 * Gson target for the reference data an onboarding flow reads: a city list, a make and model list,
 * and per-document page counts, plus the usual status fields.
 */
package com.lanbebex.carzonrent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class StaticDataForVendorOnBoarding {

	/**
	 * Boxed Boolean and Integer fields stay null when their keys are absent, whereas primitive
	 * fields would default to false and 0.
	 */
	@SerializedName("IsSuccess")
	private Boolean isSuccess;

	/**
	 * Starting as an empty list means the getter returns non-null when the key is missing, but an
	 * explicit JSON null still replaces the list with null.
	 */
	@SerializedName("CityList")
	private List<CityInfo> cityList = new ArrayList<>();

	public List<CityInfo> getCityList() {
		return cityList;
	}

	/**
	 * Typed as Object, so Gson fills it with whatever JSON shape arrives, such as a string, a
	 * number, a map or a list.
	 */
	@SerializedName("FailureMessage")
	private Object failureMessage;

	@SerializedName("HttpStatus")
	private Integer httpStatus;

	@SerializedName("DocumentWisePageCount")
	private DocumentWisePageCount documentWisePageCount;

	@SerializedName("MakeModel")
	private List<MakeModel> makeModel = new ArrayList<>();

	public List<MakeModel> getMakeModel() {
		return makeModel;
	}

	public Object getFailureMessage() {
		return failureMessage;
	}

	public DocumentWisePageCount getDocumentWisePageCount() {
		return documentWisePageCount;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(StaticDataForVendorOnBoarding.this);
	}

}
