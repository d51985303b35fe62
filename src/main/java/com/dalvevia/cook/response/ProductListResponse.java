/*
 * A JSON answer carrying products; a null list passed on to ProductAdapter.addItems makes it
 * throw.
 */
package com.dalvevia.cook.response;

import com.dalvevia.cook.Product;

import java.util.List;

public class ProductListResponse extends HttpResponse{

	private List<Product> products;

	public List<Product> getProducts() {
		return products;
	}

	public void setProducts(List<Product> products) {
		this.products = products;
	}
}
