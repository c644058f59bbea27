/*
 * Plain data holder for one piece: its code, name, an OCR flag string, a list of BandField
 * entries, and its content as a Base64 string, raw bytes and a length.
 */
package com.mp.ocr;

import java.util.List;

public class PieceModel {

	private String pieceCode;
	private String pieceName;
	private String isOcr;
	private List<BandField> bandField;
	private String pieceStreamBase64; 
	/**
	 * Package-private, unlike the other fields, so code in the same package can reach it without
	 * the accessors.
	 */
	byte[] pieceJpg;
	/**
	 * A boxed Long, so it stays null until set; nothing here derives it from the other content
	 * fields.
	 */
	private Long streamLength;

	public Long getStreamLength() {
		return streamLength;
	}
	public void setStreamLength(Long streamLength) {
		this.streamLength = streamLength;
	}
	public String getPieceCode() {
		return pieceCode;
	}
	public void setPieceCode(String pieceCode) {
		this.pieceCode = pieceCode;
	}
	public String getPieceName() {
		return pieceName;
	}
	public void setPieceName(String pieceName) {
		this.pieceName = pieceName;
	}
	public String getIsOcr() {
		return isOcr;
	}
	public void setIsOcr(String isOcr) {
		this.isOcr = isOcr;
	}
	public String getPieceStreamBase64() {
		return pieceStreamBase64;
	}
	public void setPieceStreamBase64(String pieceStreamBase64) {
		this.pieceStreamBase64 = pieceStreamBase64;
	}
	/**
	 * Returns the stored array itself, so a caller's changes to it show up in this object.
	 */
	public byte[] getPieceJpg() {
		return pieceJpg;
	}
	public void setPieceJpg(byte[] pieceJpg) {
		this.pieceJpg = pieceJpg;
	}
	public List<BandField> getBandField() {
		return bandField;
	}
	public void setBandField(List<BandField> bandField) {
		this.bandField = bandField;
	}



}
