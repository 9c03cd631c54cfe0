// Stand-in for the in-app billing helper's purchase record
package com.veldedor.playas.billing;

public class Purchase {
	final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
