package com.cj.gov.activity;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
