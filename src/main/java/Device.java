/**
 * What this handset and its suite offer, read from the suite's settings (the .jad): Features (a bit mask: 2 online
 * scores, 256 support link), Score-Url and Score-Mode, Billing-Url and Products, Update-Url.
 */
public final class Device {
    private static String setting(String key) {
        String value = Enter.instance == null ? null : Enter.instance.getAppProperty(key);
        return value == null || value.trim().length() == 0 ? null : value.trim();
    }

    public static boolean hasFeature(long mask) {
        return (Links.parseInt(setting("Features"), 0) & mask) == mask;
    }

    /** Billing is available. */
    public static boolean isSupported() {
        return setting("Billing-Url") != null;
    }

    /** Product can be bought here: it is listed in Products. */
    public static boolean hasPlatform(int product) {
        String products = setting("Products");
        return products != null && ("," + products + ",").indexOf("," + product + ",") != -1;
    }

    public static boolean isPremium() { return isSupported(); }
    public static boolean hasItem(int product) { return hasPlatform(product); }
    public static boolean isReady() { return isSupported(); }
    public static boolean checkOption(int product) { return hasPlatform(product); }

    public static boolean isOnline() {
        return setting("Score-Url") != null;
    }

    /** 0 or 2: submit, then show the table in the browser; 1: show it in the game. */
    public static int scoreMode() {
        return Links.parseInt(setting("Score-Mode"), 1);
    }

    public static String getUpdateUrl() {
        return setting("Update-Url");
    }
    public static boolean storeAvailable() { return isSupported(); }
    public static boolean canBuy(int product) { return hasPlatform(product); }
    public static boolean isStoreAvailable() { return isSupported(); }
    public static boolean isShopEnabled() { return isSupported(); }
    public static boolean canPurchase(int product) { return hasPlatform(product); }
}
