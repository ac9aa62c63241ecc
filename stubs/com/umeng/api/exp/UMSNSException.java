// Stand-in for the Umeng SNS SDK (not served by any registry): a failed share.
package com.umeng.api.exp;

public class UMSNSException extends Exception {

	public UMSNSException(String message) {
		super(message);
	}
}
