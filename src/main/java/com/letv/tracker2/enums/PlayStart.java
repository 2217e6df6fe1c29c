package com.letv.tracker2.enums;

/**
 * How a play started; sent by name as the startType action property.
 */
public enum PlayStart {
	Auto, User, Resume
}
