/*
 * Accumulates printer error records, each holding a MAC, a code and a timestamp, in insertion
 * order. Each column is exposed as one string with "_" after every entry. For example, codes "-3"
 * then "-5" join to "-3_-5_", and an empty list yields "". One add overload stamps the current
 * time; the other takes the caller's timestamp.
 */
package com.ixbenix.photoprinter.ixbenix;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BCPrinterErrorList {
	private ArrayList<ErrorListItem> ErrorList = new ArrayList<>();

	public boolean addErrorList(String strPrinterMAC, String strErrorCD) {
		
		long currentTime = System.currentTimeMillis();
		Date mDate = new Date(currentTime);
		// Uses the device's default time zone and locale, so 14 digits such as "20240101093005"
		// mean local time.
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		String strDate = simpleDate.format(mDate);

		ErrorListItem mErrorList = new ErrorListItem();
		mErrorList.setErrorMAC(strPrinterMAC);
		mErrorList.setErrorCD(strErrorCD);
		mErrorList.setErrorDT(strDate);	
				
		// ArrayList.add always returns true, so callers always receive true.
		return ErrorList.add(mErrorList);
	}
	
	public boolean addErrorList(String strPrinterMAC, String strErrorCD, String strErrorDT) {
		ErrorListItem mErrorList = new ErrorListItem();
		mErrorList.setErrorMAC(strPrinterMAC);
		mErrorList.setErrorCD(strErrorCD);
		mErrorList.setErrorDT(strErrorDT);	
				
		return ErrorList.add(mErrorList);
	}
	
	public int getCount() {
		return ErrorList.size();
	}
	
	public String getERRORMAC() {
		String sJoin = "";
		for( int i=0; i < ErrorList.size(); i++ ) {
		  sJoin += ErrorList.get(i).ErrorMAC + "_";
		}
		return sJoin;
	}
	public String getERRORCD() {
		String sJoin = "";		
		for( int i=0; i < ErrorList.size(); i++ ) {
		  sJoin += ErrorList.get(i).ErrorCD + "_";
		}
		return sJoin;
	}
	
	
	public String getERRORDT() {
		String sJoin = "";
		for( int i=0; i < ErrorList.size(); i++ ) {
		  sJoin += ErrorList.get(i).ErrorDT + "_";
		}
		return sJoin;
	}
	
	
	/**
	 * Plain holder for one error; its fields start as "" rather than null.
	 */
	public static class ErrorListItem {		
		private String ErrorMAC = "";
		private String ErrorCD = "";
		private String ErrorDT = "";
				
		public String getErrorMAC() {
			return ErrorMAC;
		}
		public void setErrorMAC(String strMAC) {
			ErrorMAC = strMAC;
		}
				
		public String getErrorCD() {
			return ErrorCD;
		}
		public void setErrorCD(String strCD) {
			ErrorCD = strCD;
		}
		public String getErrorDT() {
			return ErrorDT;
		}
		public void setErrorDT(String strDT) {
			ErrorDT = strDT;
		}
	}
}
