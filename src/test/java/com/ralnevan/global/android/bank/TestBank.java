package com.ralnevan.global.android.bank;

import android.content.Context;

import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.TestGame;
import com.ralnevan.global.android.social.common.SocialTestSupport;
import com.ralnevan.ww.android.network.util.SessionStore;

import standin.BankApi;

/** The bank of the platform stand-in, and a logged-in user. */
public final class TestBank {

	public static final String USER = "bank-user";

	/** After TestGame.launch(): the user logged in as a login does (session tokens saved in SessionStore) and the bank holding only this balance. */
	public static BankApi loggedIn(int balance, String currency) {
		// Order matters. Logging in comes before saving, so the saved tokens are the login's. The
		// bank is reset last, so it holds only this balance.
		SocialTestSupport.login(USER);
		Context context = RalnevanImpl.getInstance().getContext();
		SessionStore.getInstance(context).save(context);
		BankApi bank = BankApi.on(TestGame.server());
		bank.reset(balance, currency);
		return bank;
	}
}
