/*
 * Carries a list of country or area entries, each an inner bean holding an id, an image string, a
 * name, a continent, a short name and an optional bitmap. The outer list is created empty in the
 * constructor and is both a public field and reachable through accessors, so callers may fill it
 * in place or swap it wholesale.
 */
package com.zenromex.login.network.bean;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * 获取所有国家区域描述
 */
public class CountryAreaBeanList implements LetvBaseBean{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Public and mutable: code may read or replace it directly without the setter, and the setter
	 * also accepts null.
	 */
	public ArrayList<CountryAreaBean> CountryAreaBeanList;

	public ArrayList<CountryAreaBean> getCountryAreaBeanList() {
		return CountryAreaBeanList;
	}
	public void setCountryAreaBeanList(ArrayList<CountryAreaBean> countryAreaBeanList) {
		CountryAreaBeanList = countryAreaBeanList;
	}
	

	/**
	 * Gives a freshly built instance a non-null, empty list.
	 */
	public CountryAreaBeanList(){
		this.CountryAreaBeanList = new ArrayList<CountryAreaBean>();
	}
	
	/**
	 * Plain value holder; every field stays null until its setter runs.
	 */
	public static class CountryAreaBean implements LetvBaseBean{
		private String countryAreaId;
		private String countryAreaImage;
		private String countryAreaName;
		private String countryBelongContinent;
		/**
		 * Kept beside the image string, so an entry can hold both an image reference and a decoded
		 * bitmap at once.
		 */
		private Bitmap countryIconBitmap;
		private String countryShortName;
		
		public String getCountryAreaId() {
			return countryAreaId;
		}
		public String getCountryAreaImage() {
			return countryAreaImage;
		}
		public String getCountryAreaName() {
			return countryAreaName;
		}
		public String getCountryBelongContinent() {
			return countryBelongContinent;
		}
		public Bitmap getCountryIconBitmap() {
			return countryIconBitmap;
		}
		public String getCountryShortName() {
			return countryShortName;
		}
		public void setCountryAreaId(String countryAreaId) {
			this.countryAreaId = countryAreaId;
		}
		public void setCountryAreaImage(String countryAreaImage) {
			this.countryAreaImage = countryAreaImage;
		}
		public void setCountryAreaName(String countryAreaName) {
			this.countryAreaName = countryAreaName;
		}
		public void setCountryBelongContinent(String countryBelongContinent) {
			this.countryBelongContinent = countryBelongContinent;
		}
		public void setCountryIconBitmap(Bitmap countryIconBitmap) {
			this.countryIconBitmap = countryIconBitmap;
		}
		public void setCountryShortName(String countryShortName) {
			this.countryShortName = countryShortName;
		}
	}

}
