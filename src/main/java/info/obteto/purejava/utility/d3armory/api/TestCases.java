/*
 * Manual checks that download live API JSON over HTTP and parse it into Hero or Profile. They
 * print a marker line instead of asserting anything, and main runs only test1.
 */
package info.obteto.purejava.utility.d3armory.api;

import info.obteto.purejava.jsonhelper.JSonSerializationHelper;
import info.obteto.purejava.utility.d3armory.HttpHelper;

/** Self-testing */
public class TestCases
{
	private static void test1()
	{
		String heroJson = HttpHelper.getStringPage("http://tw.battle.net/api/d3/profile/ExamplePlayer-1234/hero/10000001");
		Hero o = JSonSerializationHelper.jsonstring2Object(heroJson, Hero.class);
		System.out.println("aa");
	}
	private static void test2()
	{
		String profileJson = HttpHelper.getStringPage("http://tw.battle.net/api/d3/profile/ExamplePlayer-1234/");
		System.out.println(profileJson);
		Profile o = JSonSerializationHelper.jsonstring2Object(profileJson, Profile.class);
		System.out.println("aa");
	}

	public static void main(String[] args)
	{
		test1();
	}
}
