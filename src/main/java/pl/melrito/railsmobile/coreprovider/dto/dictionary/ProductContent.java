/*
 * Parse target for a product's Content JSON: Product passes the text to Gson and then reads the
 * resulting SubProducts array.
 */
package pl.melrito.railsmobile.coreprovider.dto.dictionary;

import pl.melrito.railsmobile.coreprovider.multimodule.dto.SubProduct;

public class ProductContent {

	private SubProduct[] SubProducts;
	
	public ProductContent() {
		super();
		
		
	}
	
	public SubProduct[] getSubProducts() {
		return SubProducts;
	}

	public void setSubProducts(SubProduct[] subProducts) {
		SubProducts = subProducts;
	}
}
