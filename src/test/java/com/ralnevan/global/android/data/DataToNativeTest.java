/*
 * Round-trips the data objects handed to native code and checks that nothing is lost. viaTunnel
 * sends each object out as a tunnel string and reads it back into a fresh instance; viaParcel
 * writes the Parcelable ones to a Parcel and recreates them through their CREATOR. Objects are
 * compared by the JSON they render before and after (toJsonForUnity for users, toJson for the
 * rest), so a field dropped on the way shows up as a differing string. Three user types,
 * leaderboards, scores, a remote notification response, and bank items, billing items and
 * transactions are covered.
 */
package com.ralnevan.global.android.data;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnevan.global.android.bank.BillingItem;
import com.ralnevan.global.android.bank.ItemData;
import com.ralnevan.global.android.bank.Transaction;
import com.ralnevan.global.android.data.tunnel.TunnelEncoder;
import com.ralnevan.jp.android.data.MBJUser;
import com.ralnevan.testing.SdkTestRunner;
import com.ralnevan.us.android.data.MBUParcelableUser;
import com.ralnevan.us.android.data.MBUUser;

import java.lang.reflect.Constructor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** J26: the data handed to native, out through the tunnel string and back, and through a Parcel and back. */
@RunWith(SdkTestRunner.class)
public class DataToNativeTest {

	/** Sends the object out as the tunnel string (checking its type tag) and reads it back into the fresh one. */
	private static <T extends TunnelTransmittable> T viaTunnel(TunnelTransmittable out, String type, T back) throws Exception {
		String tunnel = out.toJsonStringForTunnel();
		assertEquals(type, new JSONObject(tunnel).getString("type"));
		back.updateWithJsonObjectFromTunnel(TunnelEncoder.decode(tunnel));
		return back;
	}

	private static <T> T viaParcel(Parcelable out, Parcelable.Creator<T> creator) {
		// Parcels are taken from a pool, so the finally returns this one even when reading fails.
		Parcel parcel = Parcel.obtain();
		try {
			out.writeToParcel(parcel, 0);
			// Rewinds to the start so the creator reads what was just written.
			parcel.setDataPosition(0);
			return creator.createFromParcel(parcel);
		} finally {
			parcel.recycle();
		}
	}

	/** A user as the server sends it, with every field the user types read (grade only when asked: MBUParcelableUser's Parcel does not carry it). */
	private static JSONObject serverUser(boolean withGrade) throws Exception {
		JSONObject json = new JSONObject().put("user_id", "u1").put("displayName", "Ann Lee").put("nickname", "ann")
				.put("thumbnailUrl", "http://img/ann.png").put("hasApp", true).put("ageRestricted", true).put("isFamous", true)
				.put("age", 17).put("mutualFriends", "3").put("pendingFriendRequests", "1").put("aboutMe", "Sailor")
				.put("birthday", "2008-01-02").put("gender", "f").put("jobType", "pirate").put("bloodType", "A").put("isVerified", true)
				.put("gamertag", "AnnTheBold").put("first_name", "Ann").put("last_name", "Lee").put("badge_id", "b7").put("validated", true)
				.put("addresses", "Port Royal").put("motto", "Yo ho").put("description", "Captain").put("uuid", "uu-1").put("opt_in", true)
				.put("photo_url", "http://img/ann-photo.png").put("email", "ann@example.com").put("unread_wall_count", 4)
				.put("gamerscore", 900).put("level_position", 5).put("level_name", "Bosun").put("level_points", 40)
				.put("level_next_points", 60).put("num_session", 12).put("new_user_experience_complete", true).put("ralnevan_user", true)
				.put("gamehub_user", true).put("fullname_privacy", true).put("hide_presence", true).put("ignore_friend_requests", true)
				.put("friend_only_notification", true).put("friend_only_wallpost", true).put("mutual_friends", true).put("new_buddy", true);
		return withGrade ? json.put("grade", 3) : json;
	}

	@Test
	public void usersKeepWhatNativeAndUnityReadThroughTunnelAndParcel() throws Exception {
		User user = User.createFromJson(serverUser(true));
		assertEquals("Sailor", user.getAboutMe());
		// Each user type is compared by its toJsonForUnity string before and after the tunnel, and
		// all three are tagged "User".
		assertEquals(user.toJsonForUnity().toString(), viaTunnel(user, "User", new User()).toJsonForUnity().toString());
		MBUUser us = new MBUUser();
		us.setFromJson(serverUser(true));
		assertEquals("Ann Lee", us.getDisplayName());
		assertEquals(us.toJsonForUnity().toString(), viaTunnel(us, "User", new MBUUser()).toJsonForUnity().toString());
		MBJUser jp = new MBJUser();
		jp.setFromJson(serverUser(true));
		assertEquals(jp.toJsonForUnity().toString(), viaTunnel(jp, "User", new MBJUser()).toJsonForUnity().toString());

		User plain = User.createFromJson(serverUser(false));
		// Without grade, the whole toJsonForUnity string must survive the User Parcel; the graded
		// copy below is checked for grade, birthday and user id.
		assertEquals(plain.toJsonForUnity().toString(), viaParcel(plain, User.CREATOR).toJsonForUnity().toString());
		User graded = User.createFromJson(serverUser(true));
		// The birthday is set again through the setter before parcelling, and the copy must carry
		// it.
		graded.setBirthday("2008-01-02");
		User copy = viaParcel(graded, User.CREATOR);
		assertEquals(3, copy.getGrade());
		assertEquals("2008-01-02", copy.getBirthday());
		// The copy's toString is JSON that holds the user_id.
		assertEquals("u1", new JSONObject(copy.toString()).getString("user_id"));
		// The no-argument constructor is reached by reflection and made accessible before use.
		Constructor<MBUParcelableUser> make = MBUParcelableUser.class.getDeclaredConstructor();
		make.setAccessible(true);
		MBUParcelableUser parcelable = make.newInstance();
		parcelable.setFromJson(serverUser(false));
		MBUUser back = viaParcel(parcelable, MBUParcelableUser.CREATOR);
		// The CREATOR must rebuild an MBUParcelableUser, not a plain MBUUser.
		assertEquals(MBUParcelableUser.class, back.getClass());
		assertEquals(parcelable.toJsonForUnity().toString(), back.toJsonForUnity().toString());
	}

	@Test
	public void leaderboardsAndScoresKeepTheirFields() throws Exception {
		GameLeaderboard board = new GameLeaderboard(new JSONObject().put("id", "coins").put("appId", "pirate-bash").put("title", "Coins")
				.put("scoreFormat", "numeric").put("scorePrecision", 2).put("iconUrl", "http://img/c.png").put("allowLowerScore", true)
				.put("reverse", true).put("archived", true).put("defaultScore", 1.5).put("published", "2024-01-01").put("updated", "2024-02-01"));
		assertEquals(board.toJson().toString(), viaTunnel(board, "GameLeaderboard", new GameLeaderboard()).toJson().toString());
		assertEquals(board.toJson().toString(), viaParcel(board, GameLeaderboard.CREATOR).toJson().toString());
		GameLeaderboard bare = new GameLeaderboard(new JSONObject().put("id", "gems").put("updated", "2024-02-01"));
		// A leaderboard read from only an id and updated gets a default score of 0 and still
		// renders updated.
		assertEquals(0, bare.getDefaultScore(), 0);
		assertEquals("2024-02-01", bare.toJson().getString("updated"));

		Score score = new Score(new JSONObject().put("uid", "coins:u1").put("userId", "u1").put("value", 70.25)
				.put("displayValue", "70.25").put("rank", 2));
		assertEquals(score.toJson().toString(), viaTunnel(score, "Score", new Score()).toJson().toString());
		assertEquals(score.toJson().toString(), viaParcel(score, Score.CREATOR).toJson().toString());
	}

	@Test
	public void remoteNotificationResponseKeepsItsPayload() throws Exception {
		RemoteNotificationResponse response = RemoteNotificationResponse.fromJSON(new JSONObject().put("id", "n-1")
				.put("published", "2024-03-04T05:06:07Z").put("payload", new JSONObject().put("message", "Your turn")
						.put("collapseKey", "turn").put("style", "bigtext").put("iconUrl", "http://img/i.png")
						.put("extras", new JSONObject().put("badge", "3").put("sound", "horn").put("match", "m-7"))));
		RemoteNotificationResponse back = viaTunnel(response, "RemoteNotificationResponse", new RemoteNotificationResponse());
		assertEquals("n-1", back.getId());
		assertEquals("2024-03-04T05:06:07Z", back.getPublishedTimestamp());
		RemoteNotificationPayload payload = back.getPayload();
		assertEquals("Your turn", payload.getMessage());
		assertEquals("turn", payload.getCollapseKey());
		assertEquals("bigtext", payload.getStyle());
		assertEquals("http://img/i.png", payload.getIconUrl());
		assertEquals(response.getPayload().getExtras(), payload.getExtras());
		// badge and sound are read from extras: the badge string "3" as the number 3, the sound as
		// "horn".
		assertEquals(3, payload.getBadge());
		assertEquals("horn", payload.getSound());
	}

	@Test
	public void bankItemsAndTransactionsKeepTheirFields() throws Exception {
		// Here the item's price comes from a price key, and the BillingItem below wraps the item
		// with quantity 2.
		JSONObject item = new JSONObject().put("id", "sword").put("name", "Cutlass").put("description", "Sharp").put("imageUrl", "http://img/s.png").put("price", 120);
		ItemData data = ItemData.createFromJson(item);
		assertEquals(data.toJson().toString(), viaTunnel(data, "ItemData", new ItemData()).toJson().toString());
		BillingItem billing = BillingItem.createFromJson(new JSONObject().put("item", item).put("quantity", 2));
		assertEquals(billing.toJson().toString(), viaTunnel(billing, "BillingItem", new BillingItem()).toJson().toString());
		Transaction transaction = Transaction.createFromJson(new JSONObject().put("id", "t-1").put("comment", "loot").put("state", "authorized")
				.put("published", "2024-01-01").put("updated", "2024-01-02").put("items", new JSONArray().put(billing.toJson())));
		Transaction back = viaTunnel(transaction, "Transaction", new Transaction());
		assertEquals(transaction.toJson().toString(), back.toJson().toString());
		// The state string "authorized" is read back as STATE_AUTHORIZED.
		assertEquals(Transaction.TransactionState.STATE_AUTHORIZED, back.getState());
	}
}
