// Stand-in for the in-app billing helper's result: a response code (0 = ok) and a message
package com.veldedor.playas.billing;

public class IabResult {
	final int response;
	final String message;

	public IabResult(int response, String message) {
		this.response = response;
		// Kept bare; the sample's result appends the response description.
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}
}
