// Stand-in for the in-app billing helper's inventory: the items the user owns (none)
package com.veldedor.playas.billing;

public class Inventory {
	Inventory() {
	}

	// nothing was bought
	public Purchase getPurchase(String sku) {
		return null;
	}
}
