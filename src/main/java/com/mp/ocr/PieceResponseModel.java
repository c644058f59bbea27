/*
 * Data holder for a response about pieces: operation code, running number, piece mode, result and
 * error message strings, plus a list of PieceModel entries.
 */
package com.mp.ocr;

import java.util.List;

public class PieceResponseModel {

	/**
	 * These fields are package-private, so code in the same package can set them without the
	 * setters.
	 */
	String operCode;
	String runningNo;
	String piece_mode;
	String result;
	String errorMessage;
	List<PieceModel> pieceModelList;
	
	
	
	public String getOperCode() {
		return operCode;
	}
	public void setOperCode(String operCode) {
		this.operCode = operCode;
	}
	public String getRunningNo() {
		return runningNo;
	}
	public void setRunningNo(String runningNo) {
		this.runningNo = runningNo;
	}
	public String getPiece_mode() {
		return piece_mode;
	}
	public void setPiece_mode(String piece_mode) {
		this.piece_mode = piece_mode;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	public List<PieceModel> getPieceModelList() {
		return pieceModelList;
	}
	/**
	 * Stores the given list reference, not a copy, so later changes to that list show here.
	 */
	public void setPieceModelList(List<PieceModel> pieceModelList) {
		this.pieceModelList = pieceModelList;
	}

	
	
}
