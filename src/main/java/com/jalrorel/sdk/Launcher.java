/*
 * Runs a MIDlet's start-up screens: launch keeps the MIDlet, increments the long in record slot 6
 * and builds a Device display. It resolves three texts, then starts a phase-2 thread that blocks
 * on a shared lock until handleEvent notifies it. Each wake calls restart, which starts a worker
 * thread to fetch an image and link over HTTP while the caller loops over a menu of label:url
 * options. All state sits in static fields shared by the caller thread, the worker and the key
 * handler; handleKey and handleEvent flip the flags (looping, phaseDone, finished, errored) that
 * every wait loop polls at 500 ms steps. Stored strings pass through decode, and small numeric
 * settings persist as ten longs in one record of a record store.
 */
package com.jalrorel.sdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Launcher implements Runnable {
    /**
     * Monitor that the phase-2 thread waits on in waitForWake; handleEvent and signalReady notify
     * it to wake that thread.
     */
    private static Object lock = new Object();
    /**
     * Ten longs loaded lazily by getRecord; slots used here are 0 (licence flag), 6 (run counter),
     * 8 (language code) and 9 (cid).
     */
    private static long[] recordCache;
    private static char[] base64Alphabet;
    private static byte[] base64Decode;
    /**
     * Three texts filled in initialize and narrowed per country by pickLocaleValue;
     * resolveLocalized reads them, and index i pairs with tokenFind[i].
     */
    static String[] localizedTexts = new String[3];
    /**
     * Placeholders that applyTokenReplacements swaps for resolveLocalized(i) in status text.
     */
    private static String[] tokenFind = new String[3];
    /**
     * Set by pickLocaleValue when a list had no usable entry; resolveLocalized throws for that
     * index instead of returning a value.
     */
    static boolean[] localeMissing = new boolean[3];
    static boolean[] defaultMissing = new boolean[3];
    /**
     * Appended to text 1 in resolveLocalized; initialize gives it a leading "_ " or a space when
     * it is non-empty.
     */
    static String localeSuffix;
    /**
     * Menu labels; slot 0 holds an extra heading, so label i+1 pairs with paramValues[i], and
     * handleKey maps key k>0 to paramValues[k-1].
     */
    private static String[] paramNames;
    private static String[] paramValues;
    /**
     * Two base urls set in runMainLoop; urlFor(1) returns overrideUrl instead while that is
     * non-null.
     */
    private static String[] urls = new String[2];
    private static String overrideUrl;
    /**
     * Created lazily by runPhase and kept for later passes.
     */
    private static Launcher currentPhase;
    /**
     * True while the menu waits for a key; handleKey clears it to end the inner poll loop of
     * runMainLoop.
     */
    private static boolean looping;
    /**
     * Set when runPhase caught an exception; the next key then only sets finished.
     */
    private static boolean errored;
    /**
     * True when the phase ended or the menu was left with key -2; decides whether runMainLoop runs
     * a phase.
     */
    private static boolean phaseDone;
    /**
     * Set by one handleEvent command; showStatus adds its prefix only when this is true.
     */
    static boolean forceClosed;
    /**
     * Ends waitForWake; once set, run exits the MIDlet after its last menu loop.
     */
    static boolean shutdownRequested;
    /**
     * Polled by every wait loop; set by handleKey, finish and exitApp to end the current screen.
     */
    static boolean finished;
    /**
     * Written by the worker thread in fetchImageInfo and polled by waitForImage on another thread.
     */
    private static Object image;
    private static String imageCaption;
    /**
     * Link taken from the fetched reply; opened by the -1 soft key after the phase ends.
     */
    private static String fallbackUrl;
    static Object midlet;
    static Object display;
    /**
     * While non-null, openConnection sends it as a request header; fetchImageInfo sets it for its
     * requests and clears it afterwards.
     */
    private static String requestHeader;
    private static String userAgent;
    /**
     * Worker running fetchImageInfo; waitForImage checks isAlive to decide whether to wait for it.
     */
    private static Thread workerThread;
    /**
     * Two-letter code chosen once in decode, from record 8 or else "en".
     */
    private static String langCode;
    /**
     * When non-null, showStatus waits on isBusy and then shows it in place of the plain message.
     */
    private static ProgressWatcher progressWatcher = null;
    /**
     * Selects what run does: 1 runs initialize, 2 waits and loops the menu, 3 fetches the image.
     */
    private int phase;
    static int displayMode = 0;
    /**
     * Set by handleEvent when one command string arrives; only after that does a MIDlet event
     * reach launch.
     */
    private static boolean launched;

    /**
     * Supplies the phase object that runPhase drives through its hooks.
     */
    private static Launcher createPhase() {
        return new DefaultPhase();
    }

    /**
     * Starts the flow once per process: later calls see midlet already set and do nothing. Phase 1
     * runs on the caller's thread.
     */
    public static void launch(Object midlet) {
        System.out.println(new StringBuffer().append("DCall sA(").append(midlet)
                .append(")").toString());
        if (Launcher.midlet == null) {
            Launcher.midlet = midlet;
            if (!isLicensed()) {
                onCreate();
            }
            Launcher launcher = new Launcher();
            launcher.phase = 1;
            launcher.run();
        }
    }

    /**
     * Dispatches on phase; phase 3 runs on workerThread and phase 2 normally on the thread started
     * by initialize.
     */
    public void run() {
        if (this.phase == 3) {
            fetchImageInfo();
            return;
        }
        if (this.phase == 1) {
            initialize();
            return;
        }
        if (this.phase == 2) {
            // waitForWake returns only after shutdownRequested is set, or on an exception; one
            // more menu loop then runs before the exit or hide choice below.
            waitForWake();
            runMainLoop();
            if (shutdownRequested || !isLicensed()) {
                exitApp();
            } else if (display != null) {
                hideDisplay();
            }
        }
        if (this.phase == 4) {

        }

        return;
    }

    private static void initialize() {
        // Read once, then reused as the request header for image fetches.
        if (userAgent == null) {
            userAgent = System.getProperty(decode(
                    "hpP+l/SG6YzogfWc852zw6/Outyzwaw"));
        }
        // count keeps the value from before the increment, so the first run sees 0 and skips
        // restart below.
        long count = getRecord(6);
        setRecord(6, count + 1L);
        // The display gets a decoded text that runMainLoop also sets as its title.
        display = new Device(decode(
                                      "hty51+2pzKHO45XwgvGY95nlg/HLnfiK+ZD/kfTUsNW416vOvYfRtMa13B+swuKG447hne2Bu+yJ+4jig6PHos+g3K7b4TGldcAQrHzC7z+NXeg5uWjpOYFQ36M"));
        // With the licence flag in record 0 already set, no screens are built.
        if (isLicensed()) {
            finished = true;
            return;
        }
        // checkProperty is false here, so the first argument is decoded but never looked up; only
        // the decoded default is used.
        localizedTexts[1] = resolveString("ho79kOO8yK3VoQ",
                                          "jqSVo5Ojmf2c8dHg0OHV5cWw3rrWutW23bDSvoy+irCBuYmwiu2e+ZzonfOX+5f4m/Cd/5Ohk6edpJOil63Kud67z7rUsNyw37zXuti0hrSAuom8hb/Yq8yp3ajGos6iza7FqMqmlKaLgC3rb2NQqHxpg/+gkfqgqm6Wtm1ov2vT09Iiq/jT+xPcmakGaFe5aBth1Bblb+KV31Qlx+kM94Gr4c/H1rvr1qbZ+3r+dj7t5SG5nd9a0lx3cifFsJszpd2E73O/5+1f20hce41ZwRt262pOsiecvcUVek67hvgaxkYspxLY0LRaoz+r93k3o/jJ72+zd3sZmWEuikdKvXu1whkXbNllo+FR26laxHbN55Ts4+gc393wqNGX3OEm28oTz7E03RVRz95/e7GTePU+c4iHalidvm5lldetdp8Thn5mf2sQ61Nvw/VT2e+48AxQeBugg4/VaH+nlyqA5hnkskjI+JDb4kHIliYbfwQRh2Yej57Ep0TyoizDliXrq8bKy6o08PUpy1B94hII5leq3q/T8JgqysLJgcH+2wvbkol27RXu6F4x9Mtn04Gw8T2rvGwtvieB/IV0sfiR+tP5mcBT3df8b/kC+6/+vxwelrDmlOPQuGMfnOJXwJOhf7vAldCqtv7F/U90pVpHprDkvtUHubp4mqBZ+ln3c5MX57tsjxhnwnn26s7Ybl825RbX6Aaw2Lpy36La8Z0jtFwekffQ/NZ2rkcA+nN7hcPR0zl6c/xR26BnjnJFbe+894iNt0be26+Ou4pgn7ZOshk4qWmN/DI5aexV+pF9ymAY7jb8r/qH2ur2unwVz0z+vn4rzhE04r4zkwj67pbH0nvw4TlL5f/lh/8F/7c9578XzYzmc1mJaaryzuZKhnoabbaCer16bmro7am6nijo6Bi+hsUSjwhuqT6L20O2f/+C/4KvjLEY+3l7n/IA0aW/iMsc6HL2aHnC3057eCEEuQ2hrdrW67GddjEK6F4dcsXG9mlvvvlCcPr7d9EC5R/2jnbk9kh1qcqk9Hz+cuIBpyxqo7Za+U4teq6knOipfcEKyjRovhwOyqCqy8PUfUt/m+xR6DM9k/Rv1KM6abrjtJbcldHLqJ33m/aS33vi6hVAt5i46f5Xaph75iqEhX50hcfOdPGgp5NDz91zhglJnt4ohb5imOxsoj6fpNXmxBpEuAw0dKeHw1S/30imoXt51+NY45as7+mVkJG9wOaDaTrehCyW95/wsB+S+Zg2fwvJ+iC5pvjK68l9jVPs05Q0brMAfinbvyMgvKvrs/4l40/i3isOa4U63uHwoeK/7eIUcOZ/pCzCfuNlirORrnmhe2/Rs9mct9dBu1+kljamt0V8xJbSwq+te0kVq8ozr9+vg9lbg3NDj1wif+sA/5n4vziE0sx2hvwB/F0tdPVO/Ywwnfkd11ufrrsM1rkdhkzB8B0z9FNR0DHk8xCP17PxvNFZ91AaxyFLohq4hgCGkCgbzzEO8uKor/pWxmtxoXmPwT+nmHffpJnrx4YYuxd62twTsnwo55Cnf9E016yYs9M4dWNRdx1/3lWN70J2qjjJ/Vh7jgpB/pOkls+iyKSurfAl/99n2+GZ06pan8KtaZT580QoayG4nbrVitt3dukjysFmdrYE2YMvjm+m85y5t/gF78+cp4xRxQHosGdH16h+f+HF2FLdsojJ9RT1grPYp901smTAqtEdkgrMzeQaiqSGgeTqp3BF/500e/BO+Ha8yQIBbQE3bSGVv4t756MOfQPt7+3o49Yn0otR0Y084PaEh7+csX/ZjoeoowpAcShtodvF6gOfusMhsnJ+0qJVoYj4sRbDhCjlkd1H7bVdwFGP4vHbzlaVbqJaljRMiixjeoHEkH48vo6J/Ycdz++N6X/rnveApNzlgw+Rm7p+e1/Hh85ftNxNg3zhloaK1dH9angE/C0ocdVFxuBglwmJupKhqaQKqjegeqNSqQc8icgD+D4gy+cL3Iasmc+HmWW1lldCfm4994cScuDjnhzKki+krcSR9z/2z/aS0m06qm+T4Hb0xcgO/87qv/PJ/4r4r7VNi7++xt+Wh8nljVRO6Mqga+7N9TTu5G2j44F1mzIRy0gmrWBPa6UmjjFQ+cx9jzOY+5v3cejR6WXnnAsA108krONCnW30tjuuyKeh8rhB3HLvwijW2d/nxaLTyH+7g6KEc6C1rfYP82tthGaR3Ydcr+NH2K5x2YME8bh/dItMqtykssFG7Lovla+V6mZy0k/S4gx4j0wUoCea81eHaxg6odXRab+2h+AN7AKefTsx6z3cxtzG3oicfz5Wg22za7qKt7VigSnU5GApi+tZ9Cey7KjG2y+93uxFvxmag3OP3xi4xOjZ8Zu3tWrI+Bd1ydZS+7h/7+7q62zfd48KlYi270sVlcqptnOHfvh8o+OF3QDwoFuv3e4jbaiQ4qudcn7LoaLh9NdI1xqqjX6f4ox2uf3U1x1hskhXb9Djyk4FbqEssp7PstxmumiT7jy2giNK8Sd8ma2RwRli8vFJe9n407Hwg5Cn0+dq6k8kj+HV2IGc97eJs6A61HGAk89/m8VRp8dfuRNF7HHdvqQRxA1ckmuAau6tpl9qfjtimbro+8wuwt2bv7MoitZBlhdvohXGxEFhq8aX6CW7pcDCa0wxl7eSl3acoJ7Hh6Txe67Gj1LvdiVQ7ZP2053PoXdof4pWzffdbeDAzmwegIHKh2gmlufIsyzdxgEBpI+btpEWoEl2ioquzV+zqphNdkcwddgIcinnqfVI8h",
                                          false);
        tokenFind[1] = decode("hoyp/bjgtOu49aaD");
        localizedTexts[2] = resolveString("hoPzgeiL7g",
                                          "hT4POQk5AzAcLBw8fz56QHFJeUB6THhYHFMDOQA3BjMJOAgoaSxoUmFUbVdlSX1NbS9oJglaF0RkTBpbDy9mKGsncjZzNx4kESEXLRwwCSl8L2tRYldgWmlHfk1tKH0vFSYTKxEgDj0MLGk8blRgUmJYbV19PmQvFSYeKRMgDjsLK2AtFy8XIRsuHDICMhJGEVVvW2lYYlN/SnNAYCVwIhgrHC0XJgZKHFBqU2VUbl9/Knk9BzQDNgw9BD0NPR1fBlRuXG5fZVZmVnYuYScdJBMnHSUFVBVHfUVwQnhLe1sTWBwmFS0bIRM/CzISVwJQal9vXGZUekh+XgtYHCYUJRctFDR5OHxGdUJxS3pPbyJmKhAjFiUfLQE0FFEEVmxebVljUmJScjx7NQ88CTsBMBwpCUwZS3FCekN5QHBQHVYSKB0kFy0cMAI3F0IRVW9Wb11nVXUgczcNPgk9BzYGNgYmZypuVGdQYFpvQ3pJaSVxPQc0AzELOQAsGiwMSQxHfU52RH5Pbyp/LRckHCkTJQk7G1MBSnBFdUF7T31dFVsXLRghFC4fMwYmcyBkXmdQYlhgQAlFFiwfKh8lFCYWNnc7d010TXlDcVEQSgQ+DTUEPg84Dy99LmpQY1ZnXW9PCl8NNw86DzUEJHEiZlxuX2xWZ1ZvQ3VDYyd9OQM2Dz4EMBBSHU13TndCeExgUnI1cDwGNAE1DzwJKWIndE53TnhCcl5rSx5NCTMGPwowAS8cKQlcD0txRHRDeUtrO3o4AjcHMgg6CCYQMH43eEJ3R3VPfkllVGFBBlIDOQ08BjUVVh5YYlFjWWtLDlsJMwczCTgWIwNEBlZsWW1XYEx+SGgpeygSIRUvHT14LX8wCj4ONAYqHDx5LH4xCz0PNQQ0BDQEJG0pe0F4SHJGalhsTBhKEykaKRMgAEUQQg03AzoAMR0kHT14LX8wCj4GPAoqcCQeKxwmFSAZLw9MA1NpW2xWZFR0Lm89BzMAOggobThqUGhcZldiTn5OflJiUnIkai4UIRQuGjp4KmZcalxmUmBOdlYCSggyBTwGMAUldyJgWm9ZY1RgWXk6diYcLxYsHj57LnxGdUV/TmBRaEgNWAowAzIIORciEjJ3InBKf013RHRYalx8MWknHSsaIBQ0dSBkXmleZFBkUnI5YzcNPggyADAAIGg9e0F1QnhJfFwXRX9JfUdzX2pKBF4aIBYmHC0dPXApe0F1QHpLfl4aURogFCIYKho6aSxnXWRVb1ZmRhRHfU9/RXBQFVIC",
                                          false);
        tokenFind[2] = decode("ho2o+KrjoOW66aT30g");
        localizedTexts[0] = resolveString("hoPzm/Sa/w",
                                          "hYW0grKCuIC4ibGJs4K6irOJuIq/irCJvo+6gLOLs4G7iL2Evo+2h7GLvo64grWAtYK4i76Js4SxgbGLuI21j76JuI20jrqIuIK7i7iLuI29h7SMu4GxiLmBsIC3h7eNtY27gbSBsIKxi7+NvIaxh7eDuYq9jLaHv463jbSCs4m4iL6GvI+4jbeFtYy8hrSGt42/ibqIvoS9ir6EvY+9jLiCuo+9h6eSopGjkKCaqZGnnaqZqZmjlqaVr5itmK+Vp5aknqeXr5asn6iboZihl6GbqJ2ulKGWr5ivlaeUoJqpnKSVpJ6tmKqQppKlkaacr5eulKWRoJmgkauep5Suma6crpStlKacqJyokKqZrpqglKCUrZekk6OZqJ6tmKKRppSun6iYqZuhkqqYopOnkKSVr5ykkaudqpurmqCVpZGrmqidqJKnnquRpZemlqyVopCqnqqYqpCjlqOZrJirn6qQqZCknqqeqpOpmqKTqZiumK6Up5Kjma+XrpiulKyZrJahlKaWrJ6vnKaQppahkauep5asnq6erZeul6KYrJisla+dqJymkKeWpJ6nnqiSppeikKqfppOpna+erpShkaacrZ+qn6WQoJWvnqyZrJajk6GbqpitmKKWp52onK+VppSumaucrpSglK6YqJGokaueqpCilaKVopirn6WWo5Ojk6mdrZemkqaTqZ+tl66crJymn6+Vopusla+cr5WtnKybr5WhmKKaqZqpkaufp52qnKqSqJ2qkKOWrpuhk6SeqpqumqyWopGrm6KSopSilKaQppykkKqSpZWtl6KXrZmgkaSdp5GnnamcqJmsmayWoZiilKeRpJ6rnaeUpZSnna6XrZmhmauTq56kl6edqJyvm6+Vppetma2brZeikKqfq5uvmqCWp52slayVoJWila+Yr5WmlaCSqJutl6eRqJmrmaqaqpuhlaKYqpiomaOVoZuokaGSqJ6ulKeVppOmnKidp5akk6CarpiilaeQoJKokaCar5uim6KYqpqgmayerpg",
                                          false);
        tokenFind[0] = decode("hoit/bX6tPGu4LX4uv+tiA");

        // Each stored text is a "prefix:value" list; this keeps one value, or null plus a missing
        // flag.
        for (int i = 0; i < 3; ++i)
            localizedTexts[i] = pickLocaleValue(i, localizedTexts[i]);

        // Example: "5" becomes "_ 5", "x" becomes " x", and an empty value stays empty.
        localeSuffix = resolveString("hoDzhuCG75c", "hoY", false).trim();

        if (localeSuffix.length() > 0) {
            if (localeSuffix.charAt(0) >= '0' &&
                    localeSuffix.charAt(0) <= '9')
                localeSuffix = new StringBuffer().append("_ ")
                        .append(localeSuffix).toString();
            else {
                localeSuffix = new StringBuffer().append(" ").append(
                        localeSuffix).toString();
            }
        }

        // isSupported always returns true, so on every run after the first the menu loop runs here
        // before the phase-2 thread exists.
        if (isSupported()) {
            if (count > 0L) {
                restart();
            }
        }

        // Checked again because the menu loop just run can change record 0.
        if (isLicensed()) {
            finished = true;
            return;
        }

        // The new thread blocks in waitForWake, so initialize returns to the caller right after
        // starting it.
        Launcher launcher = new Launcher();
        launcher.phase = 2;

        if (isSupported()) {
            new Thread(launcher).start();
        } else {
            launcher.run();
        }
    }

    /**
     * Hook called on entering a phase; this base version does nothing.
     */
    void onEnter() {}

    void onLeave() {}

    /**
     * The base phase reports done at once, so runPhase leaves after its first poll.
     */
    boolean isPhaseDone() {
        return true;
    }

    /**
     * Receives keys that handleKey does not consume while a phase runs.
     */
    void keyPressed(int keyCode) {

    }

    /**
     * One pass of the menu loop with overrideUrl set, so urlFor(1) returns it; flags and the
     * override are reset and the display hidden afterwards, ready for the next wake.
     */
    private static void restart() {
        overrideUrl = decode(
                "hqbDrZfHq8qzz6vO9Lrfttik1qOZSdEBsmPjM4NS0AGN8Q");
        runMainLoop();
        phaseDone = false;
        finished = false;
        overrideUrl = null;
        hideDisplay();
    }

    /**
     * Sets the urls and title and starts the worker fetch in parallel, then builds the menu and
     * loops until a key ends it; it returns only once finished is set.
     */
    private static void runMainLoop() {
        urls[0] = decode("hp/6lK7hqtazwPq72L3Nudiq1qTR6zulde+T");
        urls[1] = decode(
                "hrfSvIbDu9Km2rzO9LHCoci00aKYy6rGr92h0b2H0KnDp2LYpNajmUnbCoFQ1QW7a9+j");
        ((Device) display).setTitle(
                decode(
                        "hty51+2pzKHO45XwgvGY95nlg/HLnfiK+ZD/kfTUsNW416vOvYfRtMa13B+swuKG447hne2Bu+yJ+4jig6PHos+g3K7b4TGldcAQrHzC7z+NXeg5uWjpOYFQ36M"));

        Launcher launcher = new Launcher();
        launcher.phase = 3;
        workerThread = new Thread(launcher);
        workerThread.start();

        String text = decode(
                "htWw3uSy26jBtZXduMql5pT1k+fJqsWokvqO+oqwn7DHptb4kPWH6Iv5mP6KpMeoxeqN7IHkl7jMpMGe+5X2nv+R5YDku9C517DUu9b5xqCd8JL+gg");

        // Entries are "label:url" pairs separated by ';'
        if (text != null && text.length() > 0) {
            // Each entry splits at its first ':', so "B:tel:1" gives label "B" and value "tel:1";
            // every entry needs a colon.
            String[] parts = split(text, ';');
            // Example: two entries give three labels (heading plus two) and two values.
            paramNames = new String[parts.length + 1];
            paramValues = new String[parts.length];
            paramNames[0] = decode(
                    "hrvesIrfsd2y0bqa+IGh8r/skOKXrX3dDb1t2gq7a9AAvm7UBLxt7T2DU+ExgVDSA4+vf8gYqIhY+Sm1ZcS4");

            for (int i = 0; i < parts.length; ++i) {
                String part = parts[i];
                int colon = part.indexOf(':');
                paramNames[i + 1] = part.substring(0, colon);
                paramValues[i] = part.substring(colon + 1);
            }
        }

        // Outer loop: each pass shows the menu and polls until handleKey clears looping. Key -2
        // sets phaseDone and ends the loop; key 0 leaves phaseDone false, so a phase runs, and
        // runPhase sets looping again unless licensed.
        looping = true;
        String loopUrl = decode("hpD1m6HjguGK9oTxyxuGVuY2gVHhMYX5");
        // Keeps the override that restart set, so it is back in place after each phase.
        String savedUrl = overrideUrl;

        while (looping) {
            phaseDone = false;
            finished = false;
            setSoftLabel(-2, null);
            setSoftEnabled(-2, true);
            setSoftEnabled(-1, true);
            showOptions(paramNames);
            refreshDisplay();

            while (looping) {
                updateDisplay();
                pause();
            }

            if (!phaseDone) {
                // While the phase runs, urlFor(1) returns loopUrl. The earlier override
                // is restored afterwards.
                overrideUrl = loopUrl;
                runPhase();
                overrideUrl = savedUrl;
            }
        }

        // finish may show the fetched image; the loop below waits for a key or exit to set
        // finished.
        finish();

        while (!finished) {
            updateDisplay();
            pause();
        }
    }

    /**
     * Calls both hooks back to back, then polls isPhaseDone each 500 ms until it reports done or
     * finished is set. An exception shows its message and waits until handleKey sees errored and
     * sets finished.
     */
    private static void runPhase() {
        if (currentPhase == null)
            currentPhase = createPhase();

        try {
            currentPhase.onEnter();
            currentPhase.onLeave();
            refreshDisplay();

            while (true) {
                if (finished)
                    break;

                updateDisplay();
                if (!phaseDone) {
                    // Asked only while phaseDone is false, since handleKey may already have set
                    // it.
                    phaseDone = currentPhase.isPhaseDone();
                    if (phaseDone)
                        break;
                }

                pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
            phaseDone = true;
            errored = true;
            setSoftEnabled(-1, false);
            setSoftEnabled(-2, true);

            if (e.getMessage() != null) {
                showError(e.getMessage());
            } else
                showError(e.toString());

            refreshDisplay();

            while (!finished) {
                updateDisplay();
                pause();
            }
        }

        // Licensed: end the flow through finish. Otherwise looping is set so runMainLoop shows the
        // menu again.
        if (isLicensed()) {
            finish();
        } else
            looping = true;
    }

    private static void updateDisplay() {
        ((Device) display).update();
    }

    static void refreshDisplay() {
        ((Device) display).refresh();
    }

    /**
     * Constant true, so phase 2 always gets its own thread and restart is tried on repeat runs.
     */
    private static boolean isSupported() {
        return true;
    }

    /**
     * The flag is checked and the wait entered under one lock so a notify cannot fall between
     * them. Each wake without shutdown runs restart, then waits again; an exception ends the wait
     * silently.
     */
    private static void waitForWake() {
        try {
            while (true) {
                synchronized (lock) {
                    if (shutdownRequested)
                        return;

                    lock.wait();
                    if (shutdownRequested)
                        return;
                }

                restart();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Fixed 500 ms polling step used by every wait loop; an interrupt just shortens one step.
     */
    static void pause() {
        try {
            Thread.sleep(500L);
        } catch (InterruptedException ignore) {
        }
    }

    /**
     * Licensed: hide at once. Otherwise offer the fetched image before marking the flow finished.
     */
    private static void finish() {
        if (isLicensed()) {
            finished = true;
            hideDisplay();
        } else {
            waitForImage();
            finished = true;
        }
    }

    /**
     * Waits only while the worker is still alive, showing a message. The budget steps 4117, 3617 …
     * 117, -383, so at most nine pauses, about 4.5 s. An image found shows until a key sets
     * finished; after a fruitless wait the display is hidden.
     */
    private static void waitForImage() {
        boolean waited = false;

        if (workerThread != null && workerThread.isAlive()) {
            setSoftEnabled(-2, false);
            setSoftEnabled(-1, false);
            showError(
                    decode(
                            "hixJJx1NIUQlVjMTZAVsGDYYZABlXx10AHQRMUYnVSFEKgokCiRYPkx2N0M3UjxYPU8qCnoIbQplS2VLN1IhG14tXThKK8lJ75Pjj7Xll/iL8TWsjO+V8Jv6PrmZ7Z/oianep9StaOqL5Yzpyb7XttK90L964YLry5jVhvqI/ccXiFjmNoBQ4DCLWtkJsGHgMbNj0//fD7Bg3g66atQEsmLWBr5v7T2IaupMMA"));
            waited = true;
            int waitMs = 4117;

            while (waitMs > 0) {
                if (image == null) {
                    pause();
                    waitMs = (int) (waitMs - 500L);
                } else
                    break;
            }
        }

        if (image != null) {
            setSoftEnabled(-2, true);
            setSoftEnabled(-1, true);
            setSoftLabel(-1,
                         decode("hp77la/oh/uJ/MYWiVnsPb1t2AixYOIyivY"));
            showImage(image, imageCaption);

            while (!finished) {
                updateDisplay();
                pause();
            }

        } else if (waited) {
            hideDisplay();
        }
    }

    private static void showImage(Object image, String caption) {
        ((Device) display).showImage((Image) image, caption);
    }

    /**
     * errored is checked first so any key clears an error screen. In the menu, -2 leaves it, 0
     * starts a phase and k>0 opens the k-th link. After a phase, -1 opens fallbackUrl and other
     * keys finish; otherwise the phase handles the key.
     */
    static void handleKey(int keyCode) {
        if (errored) {
            errored = false;
            finished = true;
            return;
        }

        if (looping) {
            if (keyCode == -2) {
                phaseDone = true;
                looping = false;
            } else if (keyCode != 0) {
                // Key 1 opens paramValues[0], since paramNames[0] is the heading with no value.
                openUrl(paramValues[keyCode - 1]);
            } else
                looping = false;
        } else if (phaseDone) {
            if (keyCode == -1) {
                openUrl(fallbackUrl);
            } else
                finished = true;
        } else
            currentPhase.keyPressed(keyCode);
    }

    static void hideDisplay() {
        ((Device) display).hide();
    }

    /**
     * Both soft labels are cleared because null labels are passed.
     */
    static void showError(String text) {
        showMessage(text, null, null);
    }

    static void showMessage(String text, String leftLabel, String rightLabel) {
        setSoftLabel(-2, leftLabel);
        setSoftLabel(-1, rightLabel);
        ((Device) display).setText(text);
    }

    /**
     * Clears both soft labels before the options replace the text.
     */
    static void showOptions(String[] options) {
        setSoftLabel(-2, null);
        setSoftLabel(-1, null);
        ((Device) display).showOptions(options);
    }

    private static void setSoftLabel(int side, String text) {
        ((Device) display).setSoftLabel(side, text);
    }

    static void setSoftEnabled(int side, boolean enabled) {
        ((Device) display).setSoftEnabled(side, enabled);
    }

    /**
     * Licensed only when record slot 0 holds exactly 1; any other value, including the default 0,
     * counts as not licensed.
     */
    protected static boolean isLicensed() {
        return getRecord(0) == 1L;
    }

    /**
     * Runs on workerThread. A first reply supplies the cid, which is stored in record 9 and
     * appended as "&cid=" on later runs. A status other than "OK" stops it. Otherwise it loads the
     * image, then the link and caption. Any failure leaves image null and ends silently.
     */
    private static void fetchImageInfo() {
        long cid = getRecord(9);

        try {
            // Static, so any connection opened on another thread during this fetch sends the
            // header too.
            requestHeader = userAgent;
            String url = decode(
                    "htuzx7PD+db5lKbL+tS9073YqofmhfGY7oulxqnE65jxnOyA5aia1/ib9577leGz1qfSt8Sw8ZWqy6LG+7PWpMuI+pv9idaS95r106WYy6aU+dTly/7Q4ce32OXQ5dQ");
            if (cid != 0L)
                url = new StringBuffer().append(url).append("&cid=").append(cid)
                        .toString();

            String body = fetchBody(url);
            if (body == null || body.length() == 0)
                return;

            if (cid == 0L) {
                // The text up to the next quote is parsed as a long; bad text throws and is caught
                // below, so no cid is stored.
                cid = Long.parseLong(extractValue(body, decode(
                        "ho3OosuuwLSU3bmEpg"), "\""));
                setRecord(9, cid);
            }

            String status = extractValue(body, decode("hoHEtsSr2eTG"),
                                         "\"");
            System.err.println(
                    new StringBuffer().append("DCall IA status=").append(status).toString());
            if (!"OK".equals(status))
                return;

            String imageUrl = extractValue(body, decode(
                    "ho2xxavY4qvGp8Clmw"), "<");
            System.out.println(
                    new StringBuffer().append("DCall imageUrl=").append(imageUrl).toString());
            Object connection = openConnection(imageUrl);
            InputStream stream = openStream(connection);

            // The image is set before the link and caption are read, so waitForImage may see the
            // image while imageCaption is still null.
            if (stream != null) {
                try {
                    try {
                        image = Image.createImage(stream);
                    } catch (IOException e) {
                        System.out.println(e);
                    }

                    stream.close();
                    fallbackUrl = extractValue(body, decode("ho+zx6na4LXnq5U"), "<");
                    imageCaption = extractValue(body, decode(
                            "hoywxKrZ47fSqt7g"), "<");
                } catch (Exception ignore) {
                }
            }

            closeConnection(connection);
        } catch (Exception ignore) {

        }

        // Cleared even after a failure, so later connections send no header.
        requestHeader = null;
    }

    // Returns the text between keyPrefix and endMarker with numeric entities and &amp; resolved
    private static String extractValue(String body, String keyPrefix,
                                       String endMarker) throws Exception {
        int index = body.indexOf(keyPrefix);
        if (index == -1) {
            throw new Exception();
        }
        index += keyPrefix.length();
        body = body.substring(index, body.indexOf(endMarker, index));
        int entityIndex = -1;

        int entityEnd = -1;
        char decoded;
        // Only decimal entities are handled: "&#38;" becomes '&'. A missing ';' or a hex form
        // throws. "&amp;" is replaced after the numeric entities.
        while ((entityIndex = body.indexOf("&#")) != -1) {
            entityEnd = body.indexOf(';', entityIndex);
            String entity = body.substring(entityIndex + 2, entityEnd);
            decoded = (char) Integer.parseInt(entity);
            body = new StringBuffer().append(body.substring(0, entityIndex))
                    .append(decoded).append(body.substring(entityEnd + 1))
                    .toString();
        }

        // Runs after the numeric pass, so "&amp;#38;" ends as "&#38;", not "&".
        body = replaceAll(body, "&amp;", "&");
        return body;
    }

    /**
     * Only index 1 can be overridden; other indexes read urls directly.
     */
    static String urlFor(int index) {
        if (index == 1 && overrideUrl != null)
            return overrideUrl;
        return urls[index];
    }

    /**
     * Each byte becomes one char with no charset decoding. A read error keeps what was read so
     * far; the result is trimmed, and null means no stream opened.
     */
    static String fetchBody(String url) {
        Object connection = openConnection(url);
        InputStream stream = openStream(connection);

        if (stream == null) {
            closeConnection(connection);
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        try {
            int c;
            while ((c = stream.read()) != -1) {
                buffer.append((char) c);
            }
        } catch (Exception e) {

        }
        try {
            stream.close();
        } catch (Exception e) {

        }
        closeConnection(connection);
        return buffer.toString().trim();
    }

    /**
     * Returns null on any failure; the header is added only to HTTP connections and only while
     * requestHeader is set.
     */
    static Object openConnection(String url) {
        try {
            Connection conn = Connector.open(url);
            if (requestHeader != null && conn instanceof HttpConnection)
                try {
                    ((HttpConnection) conn).setRequestProperty(decode(
                            "hozZqs+9kNG2073J"), requestHeader);
                } catch (IOException e) {
                }
            return conn;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * A null or non-HTTP connection throws inside the try, so callers get null.
     */
    static InputStream openStream(Object connection) {
        try {
            return ((HttpConnection) connection).openInputStream();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Errors, including a null connection, are ignored.
     */
    static void closeConnection(Object connection) {
        try {
            ((Connection) connection).close();
        } catch (Exception ignore) {

        }
    }

    /**
     * finished picks between two texts; the other text may get a prefix when forceClosed is set.
     * Tokens are then replaced. With a watcher, it waits up to nine 500 ms steps while the watcher
     * is busy, then shows it as an image with the text.
     */
    static void showStatus(boolean finished, String rightLabel) {
        String text = null;
        if (finished) {
            text = resolveString(null,
                                 "hE0oRnwoR2cAZRExRS1IaA57F3tbLUg6SSBPIQFuCChcNF0uDmkIZQAgSj9MOBhrDmAEJEUrC1gVRmZDF1IKXgFSH0xpST1SclcHTwBOC1QaTwJABVdyUjRbKQlmCGQdPRhIGlMQVQpZFEdiQz9bPgReK0ZmIE89STpfK1E0WnoTYBQ0USICbK8ZbQRjT28LYgcndDlqSm87fiZyLX4zYEVlBGpKLkciAkw5VDlcLg4rezN8MncoZjN+PHkrDi5UIQFyF3kdeBY2HlU6ST1YNgwsCVkLQgFEG0gFVnNadAhuHCZ1EDBUMUIrTypYMRFyHXMHbgB1FGYDLw9mCH4XdlYFSBs7HkoPVwNcD0IRNBR1GTlXIk8qWDcXMmIqZStuMX8qZyVgMhc3VjoaeRZlEX5eOlNzVgZUHV4bRBdaCSwCfhtoUgJjEXBQM1wyRi9BNFUnCytfNlM9WCsLeg9qSi9BN14/TW0YdlYFSBs7WDdZeRxwUCRBOU0iAidzNm46ZTZ7KA0tTCAAbq0Xeh9tAiIHVx9QHlsESh9SEFUHIg4uTSJMbBl3VzRbKFw5GX0YOB1NH1YVUA9cEUJnSTVFKRNRKAhjDGIWbwF0G2wNyU5uAGENaK0RaEg/RjVZOPx7WwhFFjYTRwJaDlECTxw5GXcWNlgtQCVXd1ICSgVLDlEfSgdFAFJ3VzRRP15+WwtZEFMWSRpXBCEPcwF0Tp456Gq6BNRltD8fz3CgHs51pCf2caEZyEqbFzfnWIg25l2NMOFisz0dzX+vGstLmhvLc6IsDNxktAfWVocMIADQb74+7lCBANFTgz0dzXOiIPBPnh7Ofq4czUGQEsJ3V4cm9mq6GzseSg9XA1wPQhE0FMR5qRk56VSEOupWhjPiYkJnN38wfjtkKn8ycDVnQmKyANFQgDXlVoY4GMh/rx8/GkoYURJXCFsWRWBBPQ",
                                 false);
        } else {
            text = decode(
                    "hZH0mqDwgueU58fgoteuiandspL1kOTEsNi9nfuO4o6u2L3PvNW61PSb/d2pwajb+5z9kPXVs9yujuGP45q6n8+d1JfSjd6TwOXEuNy5g9msweGnyLrOvdis1rPd/ZTnk7PWpYXrKJ7qg+TI6IzlgKDzvu3N6Lz5ofWq+bTnwuKD7c2pwKWFy77Tvtupiaz8tPu18K/htPm7/qyJqdOmhvWQ/pr/kbGZ0r3Out+xi6uO3ozFhsOcz4LR9N3z05n8iPKGptWw3rrfsY7ylObcjOOW5MS0267Yt96sjO+A7przneiN/9Pzheqf7MyozbvepIThj/mW74r42P2p7LTgv+yh8tf3luPD5rb+sf+65av+s/G05sPvz67b+5j3NI/727/a+t+P3ZTXks2e04Cli6vugPaZ4IX317ve/o3gk7OM8Jnt14ThwaXAs9q+26nA4IPsgvaf8YTll/Le/pf5j+aHp/S56srvu/6m8q3+s+DF5YToyKbTvtupxubDk9uU2p/AjtuW1JHD5sany+uI55Tgj6/LooKn96Xsr+q15qv43fPTmvSC64r4nb3cuN2u3bKN8ZTn3Y3snv/fvNO9yaDOu9qohKTQudyy16SE9YDlxaDOuNGwwuKX+dmKx5S017jW9pP/36vOtsKtjaj8ueG16rn0p4Kiw6+P4SKY9ZDija2I2JDfkdSLxZDdn9qIrYGhwq3D45b42LvUp9O2lvKXt5LCkNma34DTns3oxuYkm8q/1rPBpNf3kvyK44LwnPPTstq1x6aZ5ZX5w5Txg/Ca+9u/2rfY9tad8ZjznfSevvWA8NCyy+uE8IL4geyNSc7unvs+vNIWk7PEodOgyg6Xt9Ci2/XVlvOd/Nz5qfuy8bTruPWmg/+N+MISj1/vP4lZ5TWNXN4Ou5u8bPYnpHTLG6Ny8CGtiqp7/C2vf8ERoHH62gq1ZdsLsGHiM7Rk3A2PXtLyIp1N8yOYSPUkp3b42Ai6at8Ojl/eDrZn6ckZoXHCE5NCyek5i1rbC75u3Q2zk0P0JJS0kcGT2pncg9CdzuvKtg");
            String prefix = decode("");
            // The prefix is added only when non-empty and forceClosed is set.
            if ((prefix.length() != 0) && forceClosed) {
                text = new StringBuffer().append(prefix).append(text).toString();
            }

        }
        // A token whose value cannot be resolved is skipped and left in the text.
        text = applyTokenReplacements(text);

        if (progressWatcher == null) {
            showMessage(text, null, rightLabel);
        } else {
            if (progressWatcher.isBusy()) {
                setSoftEnabled(-2, false);
                setSoftEnabled(-1, false);
                showError(
                        decode(
                                "hixJJx1NIUQlVjMTZAVsGDYYZABlXx10AHQRMUYnVSFEKgokCiRYPkx2N0M3UjxYPU8qCnoIbQplS2VLN1IhG14tXThKK8lJ75Pjj7Xll/iL8TWsjO+V8Jv6PrmZ7Z/oianep9StaOqL5Yzpyb7XttK90L964YLry5jVhvqI/ccXiFjmNoBQ4DCLWtkJsGHgMbNj0//fD7Bg3g66atQEsmLWBr5v7T2IaupMMA"));
                int waitMs = 4117;

                while (waitMs > 0) {
                    if (progressWatcher.isBusy()) {
                        pause();
                        waitMs = (int) (waitMs - 500L);
                    } else
                        break;
                }
            }
            setSoftEnabled(-2, true);
            setSoftEnabled(-1, true);
            setSoftLabel(-1, rightLabel);
            setSoftLabel(-2, null);
            showImage(progressWatcher, text);
        }
    }

    // Uses the JAD property named by keyB64 if requested and present, else the decoded default
    static String resolveString(String keyB64, String defaultText,
                                boolean checkProperty) {
        String value = null;
        if (keyB64 != null) {
            String key = decode(keyB64);
            if (checkProperty) {
                value = getAppPropertyOr(key, value);
            }
        }
        if (value == null) {
            value = decode(defaultText);
        }
        return value;
    }

    /**
     * Table-driven CRC-32 with the reflected polynomial, rebuilt on each call. The & 0xFF drops
     * sign extension of negative bytes, and the final mask keeps the result unsigned; an empty
     * array gives 0.
     */
    static long crc32(byte[] data) {
        int[] crcTable = new int[256];
        for (int i = 0; i < 256; i++) {
            int value = i;
            for (int bit = 0; bit < 8; bit++) {
                if ((value & 1) != 0) {
                    value = 0xEDB88320 ^ value >>> 1;
                } else
                    value >>>= 1;
            }

            crcTable[i] = value;
        }

        int crc = -1;

        for (int i = 0; i < data.length; ++i) {
            int index = (crc ^ data[i]) & 0xFF;
            crc = crcTable[index] ^ crc >>> 8;
        }

        return ~crc & 0xFFFFFFFFL;
    }

    /**
     * Each of the three tokens is replaced independently; an exception from resolveLocalized skips
     * only that token.
     */
    private static String applyTokenReplacements(String text) {
        for (int i = 0; i < 3; ++i) {
            try {
                text = replaceAll(text, tokenFind[i], resolveLocalized(i));
            } catch (Exception ignore) {

            }
        }

        return text;
    }

    /**
     * Repeats from the start after each swap, e.g. "a&amp;b" with "&amp;" to "&" gives "a&b".
     */
    static String replaceAll(String source, String from, String to) {
        while (true) {
            int index = source.indexOf(from);
            if (index != -1)
                source = new StringBuffer().append(source.substring(0, index))
                        .append(to)
                        .append(source.substring(index + from.length()))
                        .toString();
            else
                return source;
        }
    }

    /**
     * Throws a decoded message for a missing flag. Index 1 gets localeSuffix appended, or becomes
     * the suffix alone when its text is blank. A blank or "null" result throws too.
     */
    static String resolveLocalized(int index) throws Exception {
        if (localeMissing[index]) {
            throw new Exception(
                    decode(
                            "hkQhT3UmazgYaB1vDGQFdhMzWikJZwh8XD1LKkMvTixAJQVsAiJbNEEzE3AfagRwAntVdSNKOVAkBHMSYkwkQTNcP00sSj4QcxxxDX8KMOByUoIw4FCBCdlsvAUl9HWkJvd3pxfHeqofP+9QgD7uVIUG1mm5A9NjQ5IVxXChIfFElCMD0lODP+5vT58i8keXJfVLmyz8QJAu/kiYJfVFa0ubBNRquzrqX44M3GS1N+dScgVkFDpSN0UqSTtaPEhmBWoHew"));
        }

        if (defaultMissing[index]) {
            throw new Exception(
                    decode(
                            "hiRBLxVTMls3UjYWYg0tRCBFK182UCkJcB9qGDhbNEEvWylQfl4IYRJ7Dy9YOUlnD2oYdxRmB2EVO1g3WiZUIRvLVoYzE8JBkSX1RZUu/kCREMFNbb0D02y9Pe1YiDzsWYky4lqLCdhUdKQWxnanL/59XYwN3F6PD99vvwLTUH5ejhHBf64v/0qbGclxoCLyR2cQcQEvRyJQP1wuTyldcxB/Em4"));
        }

        String value = localizedTexts[index];

        if (index == 1) {
            if (propertyExists(value)) {
                value = new StringBuffer().append(value).append(localeSuffix)
                        .toString();
            } else
                value = localeSuffix;
        }

        if (!propertyExists(value)) {
            throw new Exception(
                    decode(
                            "hi5LJR9MI04rC3sOfB93FmUAIFAxQyJPKl47SToaewlsTCFIO0ghTygGJnAZagN3VyBBMR93EmAPbB5/GW1DIE8iXixZY7Mt/H6vLv98rS/+f64s/E6fHM1DkhAw4F+PP+5uvg7eYrIH1lSFBdRff68by3ChLg7eYbEP32W0N+dYiDLiWnRUhBvLdaQl9UCRE8N7qij4TW0aewslTShaNVYkRSNXeRp1GGQ"));
        }

        return value;
    }

    /**
     * A blank property value is treated as absent, so the fallback is returned.
     */
    private static String getAppPropertyOr(String key, String fallback) {
        String result = null;
        result = ((MIDlet) midlet).getAppProperty(key);
        if (result != null) {
            result = result.trim();
            if (result.length() == 0)
                result = null;
        }
        return result == null ? fallback : result;
    }

    // Decodes a base64, XOR-chained UTF string; '|'-separated "xx:" entries select the current language
    static String decode(String text) {
        if (text == null || text.length() == 0)
            return text;

        String result = text;

        try {
            DataInputStream in = decodeStream(text, (byte) -122);
            result = replaceAll(in.readUTF(), "\r", "");
            in.close();
        } catch (Exception ignore) {

        }
        int sepIndex = result.indexOf(124);
        if (sepIndex != -1) {
            // Read once: the low byte is the first char and the next byte the second, the same
            // layout setLanguage stores.
            if (langCode == null) {
                long lang = getRecord(8);
                if (lang != 0L) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append((char) (int) (lang & 255L));
                    buffer.append((char) (int) (lang >> 8 & 255L));
                    langCode = buffer.toString();
                    System.out.println(
                            new StringBuffer().append("DCall Lang read: ")
                                    .append(langCode).toString());
                } else {
                    langCode = "en";
                }
            }

            String[] parts = split(result, '|');

            int i;
            for (i = 0; i < parts.length; ++i) {
                if (parts[i].indexOf(
                        new StringBuffer().append(langCode).append(":")
                                .toString()) != 0)
                    continue;
                result = parts[i].substring(3);
                break;
            }

            if (i >= parts.length) {
                for (i = 0; i < parts.length; ++i) {
                    if (parts[i].indexOf("en:") != 0)
                        continue;
                    result = parts[i].substring(3);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Builds the lookup tables once, drops '=' padding and decodes length*3/4 bytes, so six chars
     * give four bytes; a missing third or fourth char counts as 'A' (zero). Each byte is then
     * XORed with the previous encoded byte, the first with keyByte.
     */
    private static DataInputStream decodeStream(
            String text, byte keyByte) {
        if (base64Decode == null) {
            base64Alphabet = new char[64];
            base64Decode = new byte[128];
            int pos = 0;
            for (char ch = 'A'; ch <= 'Z'; ++ch)
                base64Alphabet[pos++] = ch;
            for (char ch = 'a'; ch <= 'z'; ++ch)
                base64Alphabet[pos++] = ch;
            for (char ch = '0'; ch <= '9'; ++ch) {
                base64Alphabet[pos++] = ch;
            }
            base64Alphabet[pos++] = '+';
            base64Alphabet[pos++] = '/';

            for (pos = 0; pos < 64; ++pos) {
                base64Decode[base64Alphabet[pos]] = (byte) pos;
            }
        }
        char[] chars = text.toCharArray();
        int length;
        // Trailing '=' padding is skipped by shortening length; nothing else in the loop reads it.
        for (length = chars.length; length > 0 && chars[length - 1] == '='; --length) {

        }
        int resultLength = length * 3 / 4;
        byte[] result = new byte[resultLength];
        int inputPos = 0;
        int outputPos = 0;

        while (inputPos < length) {
            char ch1 = chars[inputPos++];
            char ch2 = chars[inputPos++];
            char ch3;

            if (inputPos < length) {
                ch3 = chars[inputPos++];
            } else
                ch3 = 'A';

            char ch4;
            if (inputPos < length) {
                ch4 = chars[inputPos++];
            } else
                ch4 = 'A';

            byte b1 = base64Decode[ch1];
            byte b2 = base64Decode[ch2];
            byte b3 = base64Decode[ch3];
            byte b4 = base64Decode[ch4];

            int byte1 = b1 << 2 | b2 >>> 4;
            int byte2 = (b2 & 15) << 4 | b3 >>> 2;
            int byte3 = (b3 & 3) << 6 | b4;

            result[outputPos++] = (byte) byte1;
            if (outputPos < resultLength) {
                result[outputPos++] = (byte) byte2;
            }

            if (outputPos < resultLength) {
                result[outputPos++] = (byte) byte3;
            }
        }

        byte prev = (byte) keyByte;

        for (int i = 0; i < resultLength; ++i) {
            byte value = result[i];
            result[i] = (byte) (prev ^ value);
            // prev takes the encoded byte, not the decoded one, so each output depends on two
            // adjacent input bytes.
            prev = value;
        }

        return new DataInputStream(new ByteArrayInputStream(result));
    }

    /**
     * Count is delimiters plus one, so "a;;b" gives "a", "" and "b", a trailing delimiter adds a
     * final "", and null or empty gives an empty array.
     */
    static String[] split(String text, char delimiter) {
        if (text == null || text.length() == 0)
            return new String[0];
        int count = 0;

        int index;
        for (index = -1; count == 0 || index != -1; ++count) {
            index = text.indexOf(delimiter, index + 1);
        }

        String[] result = new String[count];
        int start = 0;
        index = text.indexOf(delimiter, start);

        for (int i = 0; i < count; ++i) {
            if (index == -1) {
                result[i] = text.substring(start);
            } else
                result[i] = text.substring(start, index);

            start = index + 1;
            index = text.indexOf(delimiter, start);
        }

        return result;
    }

    // Picks the value whose country prefix best matches the device; an odd trailing entry is the default
    private static String pickLocaleValue(int index, String text) {
        if (propertyExists(text)) {
            String[] parts = split(text, ':');
            String country = getCountry();
            int bestIndex = -1;
            int bestLen = -1;
            boolean hasCountry = country != null && country.length() > 0;

            if (hasCountry) {
                for (int i = 0; i < parts.length - 1; i += 2) {
                    // Prefixes that are blank after trim never match, and the longest matching
                    // prefix wins.
                    if (country.startsWith(parts[i]) &&
                            parts[i].length() > bestLen &&
                            !"".equals(parts[i].trim())) {
                        bestLen = parts[i].length();
                        bestIndex = i;
                    }
                }

                if (bestIndex > -1) {
                    return parts[bestIndex + 1];
                }
            }

            if ((parts.length & 1) != 0) {
                return parts[parts.length - 1];
            }

            if (!hasCountry) {
                defaultMissing[index] = true;
            } else
                localeMissing[index] = true;
        }

        return null;
    }

    /**
     * A leading '+' is dropped so the value compares with the plain digit prefixes used in
     * pickLocaleValue.
     */
    static String getCountry() {
        String country = System.getProperty(decode(
                "hp3qg/GU+J3unbPeu8i72r3Uut3zgO2esMOu3b4"));
        if (country != null && country.length() > 0 &&
                country.charAt(0) == '+') {
            country = country.substring(1);
        }
        return country;
    }

    /**
     * The literal text "null" is treated like a missing value.
     */
    private static boolean propertyExists(String text) {
        return text != null && !"".equals(text.trim()) &&
                !"null".equals(text.trim());
    }

    /**
     * On first call it reads record 1, undoes the XOR chain starting at -122, checks a -122 marker
     * byte and reads (index byte, long) pairs to the end. A missing store or bad data leaves the
     * slots zero, and ids outside 0..9 throw.
     */
    static long getRecord(int id) {
        if (recordCache == null) {
            recordCache = new long[10];
            RecordStore store = null;
            byte[] data = null;
            try {
                store = RecordStore.openRecordStore("A6X31M", false);
                if (store != null) {
                    if (store.getNumRecords() != 0) {
                        data = store.getRecord(1);
                    }
                    store.closeRecordStore();
                    store = null;
                }
            } catch (Exception ignore) {

            }

            try {
                if (data != null) {
                    int t = data.length;
                    byte xorByte = -122;
                    for (int i = 0; i < t; ++i) {
                        data[i] = (byte) (xorByte ^ data[i]);
                        xorByte = data[i];
                    }

                    DataInputStream in = new DataInputStream(
                            new ByteArrayInputStream(data));
                    if (in.readByte() == -122) {
                        int idx;
                        while ((idx = in.read()) != -1) {
                            recordCache[idx] = in.readLong();
                        }
                    }
                }
            } catch (Exception ignore) {

            }

        }

        return recordCache[id];
    }

    /**
     * No-op when the value is unchanged. Otherwise it writes the marker and each non-zero slot as
     * index plus long, e.g. only slot 6 set gives 10 bytes. Each byte is XORed with the previous
     * plain byte and the result stored in record 1. When every slot is zero nothing is written.
     */
    static void setRecord(int id, long value) {
        if (value != getRecord(id)) {
            try {
                recordCache[id] = value;
                ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(outBytes);
                boolean empty = true;
                out.writeByte(-122);
                for (int i = 0; i < 10; ++i) {
                    if (recordCache[i] != 0L) {
                        out.writeByte(i);
                        out.writeLong(recordCache[i]);
                        empty = false;
                    }
                }

                out.close();
                out = null;

                if (!empty) {
                    byte[] data = outBytes.toByteArray();
                    int t = data.length;
                    byte xorByte = -122;

                    for (int i = 0; i < t; ++i) {
                        byte value1 = data[i];
                        data[i] = (byte) (xorByte ^ value1);
                        xorByte = value1;
                    }

                    RecordStore store = RecordStore.openRecordStore("A6X31M",
                                                                    true);
                    if (store.getNumRecords() != 0) {
                        store.setRecord(1, data, 0, data.length);
                    } else
                        store.addRecord(data, 0, data.length);

                    store.closeRecordStore();
                    store = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void onCreate() {

    }

    static void openUrl(String url) {
        requestPlatform(url, true);
    }

    /**
     * platformRequest returns true when the MIDlet must exit before the request can be handled, so
     * the app exits then; an unknown target is ignored.
     */
    static void requestPlatform(String url, boolean whatever) {
        try {
            if (((MIDlet) midlet).platformRequest(url))
                exitApp();
        } catch (ConnectionNotFoundException ignore) {

        }
    }

    /**
     * finished is set first so every poll loop ends before the MIDlet is destroyed.
     */
    private static void exitApp() {
        finished = true;
        ((MIDlet) midlet).notifyDestroyed();
    }

    /**
     * The flag is set under the lock before notify, so waitForWake sees it on waking and returns.
     */
    private static void signalReady() {
        if (!shutdownRequested)
            synchronized (lock) {
                shutdownRequested = true;
                lock.notify();
            }
    }

    /**
     * Needs two chars, e.g. "de" gives (101<<8)+100 = 25956 in record 8.
     */
    private static void setLanguage(String lang) {
        langCode = lang;
        int code = (lang.charAt(1) << 8) + lang.charAt(0);
        setRecord(8, (long) code);
    }

    /**
     * String events are matched against decoded commands in order, and only the first match acts;
     * MIDlet events start launch only after the enabling command.
     */
    public static void handleEvent(Object event) {
        System.out.println(
                new StringBuffer().append("DCall i: ").append(event).toString());
        if (launched && event instanceof MIDlet) {
            launch(event);
        } else if (event instanceof String) {
            if (decode("hoLrheyY").equals(event)) {
                launched = true;
                return;
            }

            if (decode("hoHom8SgxajH").equals(event) && !isLicensed()) {
                throw new SecurityException();
            }

            // Sets both flags, then wakes the waiter so waitForWake returns and run finishes with
            // exitApp.
            if (decode("hoz4kfyZxqPNqcyo").equals(event)) {
                forceClosed = true;
                shutdownRequested = true;
                synchronized (lock) {
                    lock.notify();
                    return;
                }
            } else if (decode("ho7+i/ma8pPghQ").equals(event)) {
                synchronized (lock) {
                    lock.notify();
                    return;
                }
            } else if (((String) event).indexOf(decode("hoPvjuCHvQ")) == 0) {
                // The remainder after the prefix is the language code passed to setLanguage.
                event = ((String) event).substring(
                        decode("hoPvjuCHvQ").length());
                setLanguage((String) event);
                return;
            } else if (decode("hoLnn/aC").equals(event)) {
                // Licensed: exit at once; otherwise wake the waiter with shutdownRequested set.
                if (isLicensed())
                    exitApp();
                else
                    signalReady();
            }
        }
    }
}
