package com.lenovo.lps.reaper.sdk.api;

/**
 * STAND-IN, not the real analytics service's event parameters: the SDK only creates empty ones.
 */
public class ParamMap {
}
