package com.synenix.sdk.helper;

/**
 * Init parameters handed to the native engine as they are.
 */
public class VoySwiftInitHelper {
}
