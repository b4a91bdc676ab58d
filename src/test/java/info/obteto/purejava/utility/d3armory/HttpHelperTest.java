/*
 * Runs HttpHelper and the page parsers over real HTTP. GameWebServer serves stubs/data for the
 * whole class, started before the first test and stopped after the last, so the sample account is
 * fetched by the same code path the app uses. It binds port 80 of whatever us.battle.net resolves
 * to, so that name must resolve to a local address whose port is free. The posting test starts its
 * own loopback echo server instead, which answers with the method, Content-Type and body it
 * received.
 */
package info.obteto.purejava.utility.d3armory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import info.obteto.purejava.datatype.ByRef;
import info.obteto.purejava.utility.d3armory.EquipmentInfo.ShieldMainProperty;
import info.obteto.purejava.utility.d3armory.EquipmentInfo.WeaponMainProperty;
import info.obteto.purejava.utility.d3armory.ProfileHomePageInfo.HeroInfo;
import info.obteto.purejava.utility.d3armory.api.Hero;
import info.obteto.purejava.utility.d3armory.api.Profile;
import info.obteto.purejava.utility.d3armory.api.TestCases;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import stubs.GameWebServer;

/** Fetches through HttpHelper, as the app does, from the game-server stand-in on the sample account. */
public class HttpHelperTest
{
	/**
	 * One server serves the whole class, since port 80 can be bound only once at a time.
	 */
	private static GameWebServer server;

	@BeforeClass
	public static void startStandIn() throws IOException
	{
		server = GameWebServer.start(new File("stubs/data"));
	}

	@AfterClass
	public static void stopStandIn()
	{
		server.stop();
	}

	@Test
	public void profileAndHeroFromApi()
	{
		// Profile takes the tag with '#', while Hero takes name and id apart; both return text in
		// which the sample's values appear.
		assertTrue(Profile.getProfileContent("Tester#1234", "us", "en").contains("\"Alpha\""));
		assertTrue(Hero.getHeroContent("Tester", "1234", "1001", "us", "en").contains("item/alpha-mainHand"));
	}

	@Test
	public void profilePageWithProgressions()
	{
		ByRef<Boolean> networkError = new ByRef<Boolean>();
		ProfileHomePageInfo info = ProfileHomePageParser.parser("Tester#1234", "us", "en", true, networkError);
		assertFalse(networkError.getValue());
		HeroInfo beta = info.HeroList.get(1);
		assertEquals("wizard", beta.getCareer());
		assertTrue(beta.HardCore);
		assertEquals("Act V", info.NormalProgression.Progression);
		assertEquals("Beta", info.HardcoreProgression.HeroName);
	}

	@Test
	public void tooltipPagesOfWeaponShieldAndSetItem()
	{
		// The parser picks the MainProperty subclass from the page, so these casts fail if a
		// weapon or shield is read as another kind.
		WeaponMainProperty weapon = (WeaponMainProperty) EquipmentPageParser.parse("item/alpha-mainHand", "us", "en").MainProperty;
		// Values stay strings as shown on the page, thousands separator included.
		assertEquals("2,000.5", weapon.Dps);
		assertEquals("1000-1500", weapon.MinMaxDamage);
		assertEquals("1.60", weapon.HitPerSecond);
		ShieldMainProperty shield = (ShieldMainProperty) EquipmentPageParser.parse("item/alpha-offHand", "us", "en").MainProperty;
		assertEquals("20.0%", shield.ChanceToBlock);
		assertEquals("2000-3000", shield.BlockAmount);
		assertEquals("700", shield.Armor);

		EquipmentInfo torso = EquipmentPageParser.parse("item/alpha-torso", "us", "en");
		assertEquals(3, torso.ItemSet.PieceList.size());
		// Bonuses 1 and 3 carry opposite Active flags, so each bonus is judged on its own.
		assertTrue(torso.ItemSet.BonusList.get(1).Active);
		assertFalse(torso.ItemSet.BonusList.get(3).Active);
	}

	@Test
	public void downloadBinaryFileOfItemAndGemImages() throws IOException
	{
		EquipmentInfo head = EquipmentPageParser.parse("item/alpha-head", "us", "en");
		// ImageIO must decode the downloaded bytes, so a partial or non-image answer fails as well
		// as an empty one; 164 and 32 are sizes of the sample images.
		assertEquals(164, ImageIO.read(new ByteArrayInputStream(HttpHelper.downloadBinaryFile(head.ImageFileUri))).getHeight());
		assertEquals(32, ImageIO.read(new ByteArrayInputStream(HttpHelper.downloadBinaryFile(head.GemSlotList.get(0).ImageFileUri))).getWidth());
	}

	@Test
	public void postStringPageAsFormAndMultipart() throws IOException
	{
		// Port 0 lets the system pick a free port, which is read back below with getAddress.
		HttpServer echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		echo.createContext("/", new HttpHandler()
		{
			@Override
			public void handle(HttpExchange exchange) throws IOException
			{
				ByteArrayOutputStream answer = new ByteArrayOutputStream();
				// The first line echoes the method and Content-Type, then the raw body follows, so
				// the test sees exactly what HttpHelper sent.
				answer.write((exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + "\n").getBytes("UTF-8"));
				answer.write(exchange.getRequestBody().readAllBytes());
				exchange.sendResponseHeaders(200, answer.size());
				OutputStream os = exchange.getResponseBody();
				os.write(answer.toByteArray());
				os.close();
			}
		});
		echo.start();
		try
		{
			String uri = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + echo.getAddress().getPort() + "/post";
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("tag", "Tester#1234 us");
			// Form encoding turns '#' into %23 and the space into '+'.
			assertEquals("POST application/x-www-form-urlencoded\ntag=Tester%231234+us", HttpHelper.postStringPage(uri, parameters));

			HashMap<String, HttpHelper.AttachedFile> files = new HashMap<String, HttpHelper.AttachedFile>();
			files.put("shot", new HttpHelper.AttachedFile("shot.png", "image/png", "PNGDATA".getBytes("UTF-8")));
			String multipart = HttpHelper.postStringPage(uri, parameters, files);
			// The boundary differs per request, so it is cut from the echoed header line: 9 is the
			// length of 'boundary=', and that line ends at the first newline.
			String boundary = multipart.substring(multipart.indexOf("boundary=") + 9, multipart.indexOf('\n'));
			// The match is byte-exact: field parts have a space after 'form-data;', the file part
			// has none there and none after 'Content-Type:', and the body ends with the boundary
			// plus '--'.
			assertEquals("POST multipart/form-data; boundary=" + boundary + "\n"
					+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"tag\"\r\n\r\nTester#1234 us\r\n"
					+ "--" + boundary + "\r\nContent-Disposition: form-data;name=\"shot\";filename=\"shot.png\"\r\nContent-Type:image/png\r\n\r\nPNGDATA\r\n"
					+ "--" + boundary + "--\r\n", multipart);
		}
		finally
		{
			// Stopping in finally frees the port even when an assertion fails.
			echo.stop(0);
		}
	}

	@Test
	public void testCasesMainFetchesItsHero()
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped to capture what main prints, and it is restored in finally so
		// later output goes to the console again.
		System.setOut(new PrintStream(printed));
		try
		{
			TestCases.main(new String[0]);
		}
		finally
		{
			System.setOut(out);
		}
		assertEquals("aa", printed.toString().trim());
	}
}
