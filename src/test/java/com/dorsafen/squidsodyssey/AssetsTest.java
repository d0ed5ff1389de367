/*
 * Checks how SquidsActivity localizes its texts, reads its settings and fetches its asset
 * archives. initAssets serves three encrypted archives from a local HTTP server and points the
 * activity's URLs at it. It sets up wifi and free space, runs the activity's download path and
 * waits for its thread. Each test then checks the extracted files, the saved settings and the
 * engine log, or the error text on the download screen.
 */
package com.dorsafen.squidsodyssey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

public class AssetsTest extends SquidsTestBase
{
	/**
	 * Folder and archive names; each becomes both an "/<name>.zip" route on the server and a
	 * folder under the assets path.
	 */
	private static final String[] ARCHIVES = {"Audio", "Maps", "spritesheets"};
	private HttpServer server;
	private SquidsActivity a;

	@After
	public void stopServer()
	{
		if (server != null)
			server.stop(0);
	}

	/** An archive as the asset server holds it: over 1 MiB, XOR-chained with decrypter's key. */
	private static byte[] encrypted(String folder, boolean zip) throws Exception
	{
		// 1,100,000 bytes is just over 1 MiB (1,048,576). Seeding Random with 1 gives the same
		// bytes every run, and random bytes barely compress, so the zip stays over 1 MiB too.
		byte[] data = new byte[1100000];
		new Random(1).nextBytes(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (zip)
		{
			ZipOutputStream z = new ZipOutputStream(out);
			z.putNextEntry(new ZipEntry(folder + "/data.bin"));
			z.write(data);
			z.close();
		}
		else
			out.write(data);
		byte[] b = out.toByteArray(), key = "Squids11".getBytes();
		for (int i = 0; i < b.length; i++)
			b[i] ^= key[i & 7] ^ (i > 0 ? b[i - 1] : 0);
		return b;
	}

	/**
	 * initializeDownloadUI() then initAssets(), the three URLs at a server on 127.0.0.1 that serves the archives
	 * (a 404 where none), wifi on or off, 80 MB free or none; waits for the download thread.
	 */
	private void initAssets(boolean wifi, boolean freeSpace, boolean zip, boolean served) throws Exception
	{
		// Port 0 lets the system pick a free port, read back below through getAddress().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		for (String name : ARCHIVES)
		{
			final byte[] body = served ? encrypted(name, zip) : null;
			server.createContext("/" + name + ".zip", exchange -> {
				// A length of -1 sends a 404 with no body; otherwise the exact archive length is
				// declared before writing.
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null)
					exchange.getResponseBody().write(body);
				exchange.close();
			});
		}
		server.start();
		// The activity is started before the URLs are set; they only need to be in place before
		// initAssets() below.
		a = start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		Consts.ASSETS_SOUNDS_URL = base + "Audio.zip";
		Consts.ASSETS_MAPS_URL = base + "Maps.zip";
		Consts.ASSETS_SPRITES_URL = base + "spritesheets.zip";
		if (wifi)
			shadowOf((ConnectivityManager) a.getSystemService(ConnectivityManager.class)).setNetworkInfo(
					ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
							ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		if (freeSpace)
			ShadowStatFs.registerStats(a.getFilesDir(), 20000, 20000, 20000);
		a.initializeDownloadUI();
		a.initAssets();
		// The download thread is kept in a static field. Null means no thread was started, for
		// example when an earlier check failed.
		Thread download = (Thread) get("resourcesThread");
		if (download != null)
			download.join(60000);
		idle();
	}

	@Test
	@Config(qualifiers = "fr")
	public void frenchTextsComeFromFrLproj()
	{
		assertEquals("Quitter", ((TextView) start().findViewById(R.id.buttonQuit)).getText().toString());
	}

	@Test
	@Config(qualifiers = "ja")
	public void unlistedLanguageTextsComeFromEnglish()
	{
		assertEquals("Quit", ((TextView) start().findViewById(R.id.buttonQuit)).getText().toString());
	}

	@Test
	public void gmgSettingsReachTheGetters()
	{
		start();
		assertTrue(SquidsActivity.getAMAActivated());
		assertEquals("http://localhost:8000/", SquidsActivity.getAMAUrl());
		assertTrue(SquidsActivity.getSocialTabState());
	}

	@Test
	public void assetsAreDownloadedDecryptedAndExtracted() throws Exception
	{
		initAssets(true, true, true, true);
		String path = (String) get("assetsPath");
		for (String name : ARCHIVES)
			assertEquals(1100000, new File(path, name + "/data.bin").length());
		// The install setting file holds "3" after all three archives, and the path setting file
		// holds the assets path.
		assertEquals("3", new String(Files.readAllBytes(new File(a.getFilesDir(), "myInstallSettings").toPath())));
		assertEquals(path, new String(Files.readAllBytes(new File(a.getFilesDir(), "myPathSettings").toPath())));
		// The engine gets the assets path with a trailing slash.
		assertTrue(engineLog().contains("nativeSetMediaPath " + path + "/\n"));
		assertTrue(content(a) instanceof Cocos2dxGLSurfaceView);
	}

	@Test
	public void withoutWifiTheNoWifiDialogShows() throws Exception
	{
		initAssets(false, true, true, true);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(Consts.no_wifi_download_title, shadowOf(dialog).getTitle());
	}

	@Test
	public void failingUrlShowsTheDownloadErrorAndQuit() throws Exception
	{
		initAssets(true, true, true, false);
		// "(1/3)" marks the first of the three archives; startsWith allows more text after it.
		assertTrue(info(a).startsWith(Consts.download_error + " (1/3)"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.buttonQuit).getVisibility());
	}

	@Test
	public void archiveThatIsNotAZipShowsTheCopyError() throws Exception
	{
		// With zip false the server sends the encrypted raw bytes, which decrypt but are not an
		// archive, so the first archive fails to copy.
		initAssets(true, true, false, true);
		assertEquals(Consts.copy_error + " (1/3)", info(a));
	}

	@Test
	public void withoutFreeStorageTheStoragePathErrorShows() throws Exception
	{
		initAssets(true, false, true, true);
		assertEquals(Consts.storage_path_error, info(a));
	}

	@Test
	public void formatSizeUsesKilobytesAndMegabytes()
	{
		// Below 1024 the number is printed bare; 2048 / 1024 = 2 gives "2KB"; 3 × 1024 × 1024
		// gives "3MB".
		assertEquals("512", SquidsActivity.formatSize(512));
		assertEquals("2KB", SquidsActivity.formatSize(2048));
		assertEquals("3MB", SquidsActivity.formatSize(3 * 1024 * 1024));
	}
}
