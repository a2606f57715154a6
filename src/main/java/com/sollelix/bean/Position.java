/*
 * Holds one product line of a design order: which product, how many units, its prices, and which
 * teeth or which jaw it covers. It has no logic of its own; the screens that build an order fill
 * it through setters. Because it is Serializable, everything except the transient row view travels
 * with the object.
 */
package com.sollelix.bean;

import com.sollelix.view.SlideView;

import java.io.Serializable;

/**
 * One product line of a design order or a record with the teeth it covers. isChecked is 2x16: row
 * 0 the upper jaw, row 1 the lower; columns 0-7 are teeth 8..1 on the left, 8-15 teeth 1..8 on
 * the right.
 */
public class Position implements Serializable {
	private String productId;
	private String name; // 产品名称
	private String cateory; // 类别名称
	private int cateoryNum; // 1 固定类, 2 活动类, 3 排牙类, 4 正畸类
	private int amount;
	private String singlePrice; // 单价
	/**
	 * Setting amount or singlePrice does not update this subtotal; it changes only through
	 * setPrice.
	 */
	private float price; // 小计
	/**
	 * Starts null. getIsChecked and setIsChecked pass the array itself, not a copy, so editing the
	 * returned array changes this line. Example: isChecked[1][8] marks tooth 1 on the right of the
	 * lower jaw, and isChecked[0][0] tooth 8 on the left of the upper jaw.
	 */
	private boolean[][] isChecked;
	private boolean hasColor;
	private int location; // 活动类: 0 上颌, 1 下颌, 2 全口

	/**
	 * The row view that shows this line in DesignAdapter; not part of the saved state.
	 */
	public transient SlideView slideView;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCateory() {
		return cateory;
	}

	public void setCateory(String cateory) {
		this.cateory = cateory;
	}

	public int getCateoryNum() {
		return cateoryNum;
	}

	public void setCateoryNum(int cateoryNum) {
		this.cateoryNum = cateoryNum;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getSinglePrice() {
		return singlePrice;
	}

	public void setSinglePrice(String singlePrice) {
		this.singlePrice = singlePrice;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public boolean[][] getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean[][] isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isHasColor() {
		return hasColor;
	}

	public void setHasColor(boolean hasColor) {
		this.hasColor = hasColor;
	}

	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}
}
