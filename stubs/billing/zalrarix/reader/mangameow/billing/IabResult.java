/*
 * Part of the Play billing stand-in (see IabHelper): the outcome of a billing call.
 */
package zalrarix.reader.mangameow.billing;

/**
 * Response code and message of a billing call; code 0 is success.
 */
public class IabResult {
	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		// Kept verbatim; the real IabResult appends the response description.
		this.message = message;
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String getMessage() {
		return message;
	}
}
