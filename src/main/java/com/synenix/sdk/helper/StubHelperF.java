/*
 * Declares an empty public class with no fields or methods.
 */
package com.synenix.sdk.helper;

public class StubHelperF {
	
}
