/*
 * Builds request URLs by putting a regional host in front of a filled path template. The host is
 * chosen by region, while the locale language goes into the query string. Item icon links instead
 * use a fixed folder that ignores the region. No state is kept, and every method is static, so
 * calls can come in any order.
 */
package info.obteto.purejava.utility.d3armory.api;

import java.net.URLEncoder;

public class D3ApiEnvironment {

    private final static String BattleNetHost = "http://%s.battle.net";
    private final static String ItemIconFolder = "http://us.media.blizzard.com/d3/icons/items/large/";
    private final static String ProfileApi = "/api/d3/profile/%s-%s/?locale=%s";
    private final static String HeroApi = "/api/d3/profile/%s-%s/hero/%s?locale=%s";
    private final static String ItemApi = "/api/d3/data/%s?locale=%s";

    /**
     * The region is put into the host template as given, so "us" produces the us subdomain of the
     * fixed domain.
     */
    public static String getBattleNetHost(String localeRegion) {
        return String.format(BattleNetHost, localeRegion);
    }

    /**
     * Only the name is URL-encoded, as UTF-8, so a space becomes '+'. For example, name "Ann", tag
     * "1234" and language "en_US" give the path /api/d3/profile/Ann-1234/?locale=en_US after the
     * host. The checked exception comes from URLEncoder.
     */
    public static String getProfileApi(String localeRegion, String localeLanguage, String name, String tagNumber) throws Exception {
        return getBattleNetHost(localeRegion) +
                String.format(ProfileApi,
                        URLEncoder.encode(name, "UTF-8"),
                        tagNumber, localeLanguage);
    }

    /**
     * The arguments fill the template in this order: name, tag, hero id, then language. The tag
     * and the hero id are inserted without encoding.
     */
    public static String getHeroApi(String localeRegion, String localeLanguage, String name, String tagNumber, String heroId) throws Exception {
        return getBattleNetHost(localeRegion) +
                String.format(HeroApi,
                        URLEncoder.encode(name, "UTF-8"),
                        tagNumber, heroId, localeLanguage);
    }

    /**
     * The tooltip parameters go into the path exactly as given. Nothing is encoded here, so no
     * checked exception is declared.
     */
    public static String getItemApi(String localeRegion, String localeLanguage, String itemTooltipParams) {
        return getBattleNetHost(localeRegion) +
                String.format(ItemApi,
                        itemTooltipParams, localeLanguage);
    }

    public static String getItemUri(String iconUri) {
        return ItemIconFolder + iconUri;
    }
}
