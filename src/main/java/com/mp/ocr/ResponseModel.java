/*
 * Holds the same six values as PieceResponseModel, but its fields are private and reached only
 * through the accessors.
 */
package com.mp.ocr;

import java.util.List;

public class ResponseModel {

	private String operCode;
	private String runningNo;
	/**
	 * Capitalised, yet the accessors are getResult and setResult, so JavaBeans introspection sees
	 * a property named result.
	 */
	private String Result;
	private String piece_mode;
	private String errorMessage;
	private List<PieceModel> pieceModelList;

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

	public String getResult() {
		return Result;
	}

	public void setResult(String result) {
		// No this prefix is needed because the parameter differs from the field in case.
		Result = result;
	}

	public String getPiece_mode() {
		return piece_mode;
	}

	public void setPiece_mode(String piece_mode) {
		this.piece_mode = piece_mode;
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

	public void setPieceModelList(List<PieceModel> pieceModelList) {
		this.pieceModelList = pieceModelList;
	}

}
