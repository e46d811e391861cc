/*
 * Part of the Play billing stand-in (see IabHelper): one owned item.
 */
package zalrarix.reader.mangameow.billing;

/**
 * An owned item with the payload given when it was bought.
 */
public class Purchase {
	private final String sku;
	private final String developerPayload;

	Purchase(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
