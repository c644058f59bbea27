/*
 * Unchecked exception that carries a mutable string code, "0000" until reassigned.
 */
package com.mp.ocr;

public class MPException extends RuntimeException{

	private static final long serialVersionUID = 116318123177741339L;
	/**
	 * Public and mutable, so callers can change it directly as well as through the setter.
	 */
	public String EXCEPTION_CODE = "0000";
	
	public MPException() {
		super();
	}
	public MPException(String msg) {
		super(msg);
	}
	public MPException(String msg, Throwable t) {
		super(msg,t);
	}
	public String getEXCEPTION_CODE() {
		return EXCEPTION_CODE;
	}
	public void setEXCEPTION_CODE(String eXCEPTION_CODE) {
		EXCEPTION_CODE = eXCEPTION_CODE;
	}
	
	
	
	
}
