/*
 * Lists parameter value types; getParamTypeByString matches names case-insensitively and returns
 * DEFAULT for unknown or null input.
 */
package com.synenix.utils.order;

public enum ParamType {
	DEFAULT,SECONDS,NUMBER,PHONE,FLOAT,STRING,DATE,CALENDAR,DATE_YEAR, TIME,  CITY, CHANNEL,COMBINE,OPTIMAL, ;

	public static ParamType getParamTypeByString(String paramType){
		for(ParamType type: ParamType.values()){
			if(type.toString().equalsIgnoreCase(paramType)){
				return type;
			}
		}
		return DEFAULT;
	}
}
