/*
 * Converts tooth positions between per-quadrant digit strings and a 2×16 boolean grid. Merging
 * marks every product's positions in one grid and then reads each quadrant back out, which removes
 * duplicates and puts the digits in a fixed order.
 */
package com.sollelix.utils;

import java.util.ArrayList;
import java.util.HashMap;

import com.sollelix.bean.Order;
import com.sollelix.bean.OrderProduct;

/**
 * 牙位工具。牙位数组为 [2][16]：第0行上颌、第1行下颌；
 * 左侧牙位d在第 8-d 列，右侧牙位d在第 d+7 列（与各页面的 updateToothPosition 相反）。
 */
public class ToothPositionUtils {

	private ToothPositionUtils() {
	}

	/**
	 * 由四个象限的牙位字符串（如 "87" "123"）得到选中数组
	 */
	public static boolean[][] getToothChecked(String lt, String rt, String lb, String rb) {
		boolean[][] checked = new boolean[2][16];
		mark(checked, 0, lt, true);
		mark(checked, 0, rt, false);
		mark(checked, 1, lb, true);
		mark(checked, 1, rb, false);
		return checked;
	}

	/**
	 * Each digit 1-8 sets one cell and any other character is skipped. In a left quadrant "18"
	 * sets columns 7 and 0; in a right quadrant "18" sets columns 8 and 15.
	 */
	private static void mark(boolean[][] checked, int row, String teeth, boolean left) {
		if (teeth == null) {
			return;
		}
		for (int i = 0; i < teeth.length(); i++) {
			int d = teeth.charAt(i) - '0';
			if (d >= 1 && d <= 8) {
				checked[row][left ? 8 - d : d + 7] = true;
			}
		}
	}

	/**
	 * 合并订单中所有产品的牙位，键为 "lt" "lb" "rt" "rb"；订单没有产品时返回null
	 */
	public static HashMap<String, String> mergeToothPosition(Order order) {
		if (order == null) {
			return null;
		}
		ArrayList<OrderProduct> products = order.getProductList();
		if (products == null || products.isEmpty()) {
			return null;
		}
		boolean[][] checked = new boolean[2][16];
		for (OrderProduct product : products) {
			mark(checked, 0, product.getLt(), true);
			mark(checked, 0, product.getRt(), false);
			mark(checked, 1, product.getLb(), true);
			mark(checked, 1, product.getRb(), false);
		}
		// Products that mark the same tooth share one cell, so "87" from one product and "7" from
		// another merge to "87".
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("lt", toString(checked[0], true));
		map.put("rt", toString(checked[0], false));
		map.put("lb", toString(checked[1], true));
		map.put("rb", toString(checked[1], false));
		return map;
	}

	/** 与 updateToothPosition 生成的顺序一致：左侧从8到1，右侧从1到8 */
	private static String toString(boolean[] row, boolean left) {
		StringBuilder sb = new StringBuilder();
		if (left) {
			for (int j = 0; j < 8; j++) {
				if (row[j]) {
					sb.append(8 - j);
				}
			}
		} else {
			for (int j = 8; j < 16; j++) {
				if (row[j]) {
					sb.append(j - 7);
				}
			}
		}
		return sb.toString();
	}
}
