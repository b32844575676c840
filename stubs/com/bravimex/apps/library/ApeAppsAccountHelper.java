/*
 * Stand-in for the maker's account (sign-in) helper: the sign-in service is not rebuilt here, so
 * no account is ever logged in or premium, its alerts do nothing and it holds no session ids.
 */
package com.bravimex.apps.library;

public class ApeAppsAccountHelper {

	public boolean getIsAccountLoggedIn() {
		return false;
	}

	public boolean getIsAccountPremium() {
		return false;
	}

	public void alertAmazonPremiumUpgrade(boolean isPremium) {
	}

	public void alertGplayPremiumUpgrade(boolean isPremium) {
	}

	public String getSidA() {
		return null;
	}

	public String getSidB() {
		return null;
	}

	public String getSidC() {
		return null;
	}
}
