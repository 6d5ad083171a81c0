/*
 * Mirrors the nested JSON shape of the area list, from country to province to city. The holders
 * have getters only, so a parser that sets fields directly fills them. The inner classes are
 * Serializable, so a Country serializes together with its provinces and cities, but the outer
 * wrapper does not.
 */
package com.alrerex.mobile.dataprovider.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The area list read from the assets countryInfor.json / englishcountry.json: countries with
 * their provinces and cities.
 */
public class CountryLocationInfo {

	private List<Country> countries;

	public List<Country> getCountries() {
		return countries;
	}

	public static class Country implements Serializable {
		private static final long serialVersionUID = 1L;
		private String countryname;
		private List<Province> provinces;

		public String getCountryname() {
			return countryname;
		}

		public List<Province> getProvinces() {
			return provinces;
		}
	}

	public static class Province implements Serializable {
		private static final long serialVersionUID = 1L;
		private String provincename;
		private List<City> cities;

		public String getProvincename() {
			return provincename;
		}

		public List<City> getCities() {
			return cities;
		}
	}

	public static class City implements Serializable {
		private static final long serialVersionUID = 1L;
		private String cityname;

		public String getCityname() {
			return cityname;
		}
	}
}
