package com.raltelio.free.game;

import android.content.DialogInterface;

/** A pick in a list of the shop's products starts its buy flow. */
class ProductClickListener implements DialogInterface.OnClickListener {

	final Main main;
	final String[] products;

	ProductClickListener(Main m, String[] products) {
		this.main = m;
		this.products = products;
	}

	public void onClick(DialogInterface d, int which) {
		main.buy(products[which]);
	}
}
