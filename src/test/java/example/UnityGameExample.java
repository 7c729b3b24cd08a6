package example;

import com.ralnevan.android.ndk.interop.NativeSide;
import com.ralnevan.android.ndk.interop.RalnevanProxies;
import com.ralnevan.android.ndk.interop.ShadowRalnevanProxies;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.TestGame;
import com.test.android.MBUnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ralnevan.testing.SdkTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.PlatformServer;

/**
 * The example: plays Unity's part against the platform stand-in and prints what came back.
 * Run it with: mvn -B -ntp test -Dtest=UnityGameExample
 */
@RunWith(SdkTestRunner.class)
@Config(shadows = ShadowRalnevanProxies.class)
public class UnityGameExample {

	@Test
	public void playsTheGame() {
		PlatformServer server = TestGame.server();
		System.out.println("platform stand-in at " + server.url());
		ActivityController<MBUnityPlayerActivity> game = TestGame.launch();
		System.out.println("initialized: " + Ralnevan.isInitialized() + ", app key " + Ralnevan.getInstance().getAppKey()
				+ ", server mode " + Ralnevan.getInstance().getServerMode());

		// A pause followed by a resume, as when a screen briefly covers the game.
		game.pause().resume();

		RalnevanImpl.getSDKVersion(new RalnevanProxies.getSDKVersionCallback_Proxy(1, 2));
		System.out.println("SDK version: " + NativeSide.await("getSDKVersionCallback")[4]);
		// The vendor id is requested twice, each time after NativeSide.clear(), so the two printed
		// ids can be compared.
		for (int i = 0; i < 2; i++) {
			NativeSide.clear();
			RalnevanImpl.getRalnevanVendorId(new RalnevanProxies.getRalnevanVendorIdCallback_Proxy(3, 4));
			System.out.println("vendor id: " + NativeSide.await("getRalnevanVendorIdCallback")[4]);
		}

		RalnevanImpl.reportGameEvent("levelComplete", "{\"level\":3}", "{\"coins\":120}");
		NativeSide.awaitTrue("the LEVELCOMPLETE line at the stand-in", () -> !server.analyticsLinesWith("LEVELCOMPLETE").isEmpty());
		System.out.println("analytics lines received by the stand-in:");
		for (String line : server.analyticsLines) {
			System.out.println("  " + line);
		}
	}
}
