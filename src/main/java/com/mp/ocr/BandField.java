package com.mp.ocr;

/* 切片绑定字段：PieceModel.bandField 的元素类型 */
public class BandField {

}
