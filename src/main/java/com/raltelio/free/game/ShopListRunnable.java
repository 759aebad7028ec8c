package com.raltelio.free.game;

/** Runs once the purchases are restored: lists the shop's products. */
class ShopListRunnable implements Runnable {

	final Main main;

	ShopListRunnable(Main m) {
		this.main = m;
	}

	public void run() {
		main.showProducts();
	}
}
