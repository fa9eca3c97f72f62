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

public class AppLoader implements Runnable {
    private static Object lock = new Object();
    private static long[] recordValues;
    private static char[] base64Chars;
    private static byte[] base64Index;

    static String[] texts = new String[3];
    private static String[] keys = new String[3];

    static boolean[] missingLocale = new boolean[3];
    static boolean[] missingDefault = new boolean[3];

    static String countrySuffix;

    private static String[] menuKeys;
    private static String[] menuValues;

    private static String[] serverUrls = new String[2];
    private static String overrideUrl;

    private static AppLoader loader;
    private static boolean running;
    private static boolean errored;
    private static boolean stopped;
    static boolean prefixEnabled;
    static boolean woken;
    static boolean done;

    private static Object image;
    private static String imageLabel;
    private static String linkUrl;

    static Object midlet;
    static Object screen;
    private static String httpHeader;

    private static String userAgent;

    private static Thread worker;

    private static String langCode;

    private static Overlay overlay = null;

    private int state;

    static int stage = 0;

    private static boolean armed;

    private static AppLoader createLoader() {
        return new DefaultLoader();
    }

    static public void launch(Object m) {
        System.out.println("DCall sA(" + m + ")");
        // Only the first call has any effect; later calls with another MIDlet are ignored.
        if (midlet != null)
            return;

        midlet = m;

        if (!isActivated())
            prepare();

        AppLoader l = new AppLoader();
        l.state = 1;
        l.run();
    }

    /**
     * States: 1 runs boot on the caller's thread, 2 runs the session, 3 downloads the image on the
     * worker thread, and 4 does nothing.
     */
    public void run() {
        if (state == 3) {
            fetchImage();
            return;
        }

        if (state == 1)
            boot();

        if (state == 2) {
            awaitWake();
            startSession();

            if (woken || !isActivated()) {
                exit();
            } else if (screen != null)
                hideScreen();
        }

        if (state == 4) {
        }
    }

    private static void boot() {
        if (userAgent == null)
            userAgent = System.getProperty(localize("sqfKo8Cy3bjctcGox6mH95v6juiH9Zg"));

        // The launch count is bumped before any other check, so even an activated start counts.
        // Any launch after the first runs reset() below.
        long launches = getStoredLong(6);
        putStoredLong(6, launches + 1L);

        screen = new Screen(localize(
                "suiN49md+JX616HEtsWsw63Rt8X/qcy+zaTLpcDghOGM45/6ibPlgPKB6CuY9tay17rVqdm1j9i9z7zWt5fzlvuU6Jrv1QWRQfQkmEj22wu5adwNjVzdDbVk65c"
                ));

        // An already activated app skips loading texts and starting the session; done signals the
        // caller.
        if (isActivated()) {
            done = true;
            return;
        }

        texts[1] = lookupString(
                "srrJpNeI/JnhlQ",
                "upChl6eXrcmoxeXU5NXh0fGE6o7ijuGC6YTmiriKvoS1jb2Evtmqzajcqcejz6PMr8Spy6eVp5OpkKeWo5n+jeqP+47ghOiE64jjjuyAsoC0jr2IsYvsn/id6ZzylvqW+ZrxnP6SoJKmnKmZr5Xynb3av8uqiv+R9Zn1mvmS/53xw/HF/8z5zvSQ8Zy8jb2MuIio3bPXu9e427Ddv9Ph0+fd7tvj2ezd7s7/z/7K+tqvwaXJpcqpwq/NoZOhla+bqZmjx6bL69rq2+/f/4rkgOyA74zniuiEtoSwirmBtozoieTE9cX0wPDQpcuvw6/Ao8ilx6uZq5+lnaWTqZysnLyNvYy4iKjds9e717jbsN2/0+HT593p2+rQtNWx0PCF64/jj+CD6IXni7mLv4W2gbCKv46+nq+frpqqiv+R9Zn1mvmS/53xw/HF/8bwwfuO6Jz7iP2T95v3mPuQ/Z/zwfPH/c75zPaR4pf5nfGd8pH6l/WZq5mtl6WXppz7mveSo4Pkl+KM6IToh+SP4oDs3uzY4tvs2OKX8YXikeSK7oLugeKJ5Ibq2Ore5Nzp2+GF5ImpmKiZrZ29yKbCrsKtzqXIqsb0xvLI+8P1z6vKrs/vmvSQ/JD/nPea+JSmlKCar5+slvGevtm8yKmJ/JL2mvaZ+pH8nvLA8sb8zv/N95D/363frY3qmeyC5ormieqB7I7i0OLW7N/o2+GF5ImpmKiZrZ29yKbCrsKtzqXIqsb0xvLI+879x6DFsdDwheuP44/gg+iF54u5i7+Ft4Swiu2I/J29yKbCrsKtzqXIqsb0xvLI+878xqLDro6/j76KuprvgeWJ5Yrpgu+N4dPh1e/c5N3n0uvb+8r6y//P75r0kPyQ/5z3mviUppSgmq+WpZ/4nenJrt2oxqLOos2uxajKppSmkqiRqJqgx7TBr8uny6THrMGjz/3P+8HyxfHLrN+qxKDMoM+sx6rIpJakkKqZrp6kw7DXssaz3bnVuda13rPRvY+9ibOAt4W/2KvMqd2oxqLOos2uxajKppSmkqibo5GrzKnd/ZrpnPKW+pb5mvGc/pKgkqacr5eimO2L/9+31KHPq8erxKfMocOvna+boZSkkKrOr8Li0+PS5tb2g+2J5Ynmhe6D4Y2/jbmDto+6gOeU85bil/md8Z3ykfqX9Zmrma2XrpmrkaSUrIy9jbyIuJjtg+eL54jrgO2P49Hj1+3e697kgOGMrJ2tnKiYuM2jx6vHqMugza/D8cP3zfTN+cOk16LMqMSox6TPosCsnqyYopGpmKLGp8rq2+va7t7+i+WB7YHujeaL6YW3hbGLuI28huGS9ZDkkf+b95v0l/yR85+tn6uRqZypk+aA9JPglfuf85/wk/iV95upm6+Vp5aln/KR/9+4y6zJvcimwq7Crc6lyKrG9MbyyP3E9c+o27zZrdi20r7Svd612LrW5Nbi2OHY7deww7bYvNC807DbttS4iriMtoSxhb/butf3xvbH88Pjlvic8JzzkPuW9JiqmKyWr5agmv2O6Yz4jeOH64foi+CN74Oxg7eNuIG0juqL5sb3x/bC8tKnya3BrcKhyqfFqZupnaeSopWvy6rH59bm1+PT84bojOCM44DrhuSIuoi8hrODtozoieTE9cX0wPDQpcuvw6/Ao8ilx6uZq5+lkKCSqM+8277Kv9G12bXaudK/3bGDsYW/i7qAtYa2lqeXppKigveZ/ZH9kvGa95X5y/nN98T2zKjJpIS1hbSAsJDli++D74DjiOWH69nr3+XR5d+43anI6J3zl/uX+Jvwnf+ToZOnnaicptO1weGG9YDuiuaK5YbtgOKOvI66gLOHvdm41fXE9MXxweGU+p7ynvGS+ZT2mqiarpSgkKrNvtm8yL3Tt9u32LvQvd+zgbOHvYu5g+6Ku5v8j/qU8Jzwn/yX+pj0xvTA+sPzybrfsdX1kuGU+p7ynvGS+ZT2mqiarpSnlK7Jut24zLnXs9+z3L/Uudu3hbeDuY20jumI7477lfGd8Z79lvuZ9cf1wfvP98243qrNvsulwa3Brs2my6nF98Xxy/7J85f2m7uKuou/j6/atNC80L/ct9q41ObU4Nro3+WC8Zbzh/Kc+JT4l/Sf8pD8zvzI8sb1z6jJrs+61LDcsN+817rYtIa0gLqCtozrmP+a7s671bHdsd691rvZtYe1gbuOu4Hsj+HBptWy16PWuNyw3LPQu9a02OrY7Nbg1uyL+J/6jq7btdG90b7dttu51efV4dvs1e+I+47ghOiE64jjjuyAsoC0jruNt9CjxKHVoM6qxqrFps2gwq6crpqgk6qQ95Lmh6fSvNi02LfUv9Kw3O7c6NLh0euP7oOjkqKTp5e3wqzIpMinxK/CoMz+zPjC8cD6z/7L69rq2+/f/4rkgOyA74zniuiEtoSwir+Nt9CjxKHVoM6qxqrFps2gwq6crpqglqed6I762rLRpMquwq7BosmkxqqYqp6kk6Se+Yr/kfWZ9Zr5kv+d8cPxxf/M+sCkxaiIuYm4jLyc6Yfjj+OM74Tpi+fV59Pp3erQt9ax0PCF64/jj+CD6IXni7mLv4Wzh73ZuNX1xPTF8cHhlPqe8p7xkvmU9pqomq6UopKoz7zbvsrqn/GV+ZX6mfKf/ZGjkaWfq56k0bfD8sfnj+yZ95P/k/yf9Jn7l6WXo5mtm6HUssb0xOSM75r0kPyQ/5z3mviUppSgmqOSqMGnh+KX+Z3xnfKR+pf1mauZrZella/Coc/viPuc+Y34lvKe8p3+lfia9sT2wg",
                false);
        keys[1] = localize("sridyYzUgN+MwZK3");

        texts[2] = lookupString("srfHtdy/2g",
                "sQo7DT0NNwQoGCgISwpOdEV9TXROeExsKGc3DTQDMgc9DDwcXRhcZlVgWWNRfUl5WRtcEj1uI3BQeC5vOxtSHF8TRgJHAyoQJRUjGSgEPR1IG19lVmNUbl1zSnlZHEkbIRInHyUUOgk4GF0IWmBUZlZsWWlJClAbIRIqHScUOg8/H1QZIxsjFS8aKAY2BiZyJWFbb11sVmdLfkd0VBFEFiwfKBkjEjJ+KGReZ1FgWmtLHk0JMwA3AjgJMAk5CSlrMmBaaFprUWJSYkIaVRMpECcTKRExYCFzSXFEdkx/T28nbCgSIRkvFScLPwYmYzZkXmtbaFJgTnxKaj9sKBIgESMZIABNDEhyQXZFf057WxZSHiQXIhErGTUAIGUwYlhqWW1XZlZmRghPATsIPQ81BCgdPXgtf0V2TndNdERkKWImHCkQIxkoBDYDI3YlYVtiW2lTYUEURwM5Cj0JMwIyAjISUx5aYFNkVG5bd059XRFFCTMANwU/DTQYLhg4fThzSXpCcEp7Wx5LGSMQKB0nET0PL2c1fkRxQXVPe0lpIW8jGSwVIBorBzISRxRQalNkVmxUdD1xIhgrHisRIBIiAkMPQ3lAeU13RWUkfjAKOQEwCjsMOxtJGl5kV2JTaVt7Pms5AzsOOwEwEEUWUmhaa1hiU2Jbd0F3VxNJDTcCOwowBCRmKXlDekN2THhUZkYBRAgyADUBOwg9HVYTQHpDekx2Rmpffyp5PQcyCz4ENRsoHT1oO39FcEB3TX9fD04MNgMzBjwOPBIkBEoDTHZDc0F7Sn1RYFV1MmY3DTkIMgEhYipsVmVXbV9/Om89BzMHPQwiFzdwMmJYbVljVHhKfFwdTxwmFSEbKQlMGUsEPgo6ADIeKAhNGEoFPwk7ATAAMAAwEFkdT3VMfEZyXmxYeCx+Jx0uHScUNHEkdjkDNw40BSkQKQlMGUsEPgoyCD4eRBAqHygSIRQtGzt4N2ddb1hiUGBAGlsJMwc0DjwcWQxeZFxoUmNWekp6SmZWZkYQXhogFSAaLg5MHlJoXmhSZlR6QmI2fjwGMQgyBDERQxZUblttV2BUbU0OQhIoGyIYKgpPGkhyQXFLelRlXHw5bD4ENwY8DSMWJgZDFkR+S3lDcEBsXmhIBV0TKR8uFCAAQRRQal1qUGRQZkYNVwM5CjwGNAQ0FFwJT3VBdkx9SGgjcUt9SXNHa15+MGouFCISKBkpCUQdT3VBdE5/SmouZS4UIBYsHi4OXRhTaVBhW2JSciBzSXtLcURkIWY2",
                false);
        keys[2] = localize("srmczJ7XlNGO3ZDD5g");

        texts[0] = lookupString("srfHr8Cuyw",
                "sbGAtoa2jLSMvYW9h7aOvoe9jL6LvoS9iruOtIe/h7WPvImwiruCs4W/irqMtoG0gbaMv4q9h7CFtYW/jLmBu4q9jLmAuo68jLaPv4y/jLmJs4C4j7WFvI21hLSDs4O5gbmPtYC1hLaFv4u5iLKFs4O3jb6JuIKzi7qDuYC2h72MvIqyiLuMuYOxgbiIsoCyg7mLvY68irCJvoqwibuJuIy2jruJs5OmlqWXpJSunaWTqZ6tna2XopKhm6yZrJuhk6KQqpOjm6KYq5yvlayVo5WvnKmaoJWim6yboZOglK6dqJChkKqZrJ6kkqaRpZKom6OaoJGllK2UpZ+qk6CarZqomqCZoJKonKicpJ6tmq6UoJSgmaOQp5etnKqZrJalkqCaq5ysna+Vpp6slqeTpJChm6iQpZ+pnq+frpShkaWfrpypnKaTqp+lkaOSopihlqSeqp6snqSXopetmKyfq56knaSQqp6qnqedrpannayarJqgk6aXrZujmqyaoJitmKKVoJKimKqbqJKkkqKVpZ+qk6KYqpqqmaOao5asmKyYoZupnKiSpJOikKqTqpymkqOWpJ6rkqedqZuqmqCVpZKomaueq5GklKGbqpitmKKXp5WvnqyZrJaik6mcqJuhkqCarZ+omqCUoJqsnKWcpZ+qnqSWoZahlqyfq5Gil6eXp52pmaOSppKnnauZo5qomKiSq5uhlq+YoZuom6GZqJivm6GVrJauna6dpZ+rk6meqJ6mnKmepJeimq+Vp5Cqnq6arpiilqWfr5amlqCWoJKkkqiQpJ6mkaGZo5ajma2UpZCpk6WTqZ2onK2YrZiilayWoJOlkKqfqZOgkaCTqZqjma2VrZ+nn6qQo5OpnKibr5uhkqOZrZmvmaOWpJ6rn6+brpSik6mYoZihlKGWoZusm6GSoZSmnK+Zo5OlnK2frZ6unq+VoZasnqycrZehla+cpZWmnKqaoJOhkqeSqJypk6KQp5SumqyWoZOklKacpZSum6+Wr5asnq6UrZiqmqw"
                , false);
        keys[0] = localize("sryZyYHOgMWa1IHMjsuZvA");

        for (int i = 0; i < 3; i++)
            texts[i] = pickLocaleValue(i, texts[i]);

        // Numeric suffixes get an underscore-and-space separator, others a single space: "123"
        // becomes "_ 123".
        countrySuffix = lookupString("srTHstSy26M", "srI", false).trim();
        if (countrySuffix.length() > 0) {
            if ((countrySuffix.charAt(0) >= '0')
                    && (countrySuffix.charAt(0) <= '9'))
                countrySuffix = "_ " + countrySuffix;
            else
                countrySuffix = " " + countrySuffix;
        }

        if (useThread() && (launches > 0))
            reset();

        if (isActivated()) {
            done = true;
            return;
        }

        AppLoader l = new AppLoader();
        l.state = 2;

        // Session state 2 blocks in awaitWake, so it runs on its own thread and launch returns.
        if (useThread())
            new Thread(l).start();
        else
            l.run();
    }

    void onBegin() {
    }

    void onPrepare() {
    }

    boolean isReady() {
        return true;
    }

    void keyPressed(int i) {
    }

    private static void reset() {
        overrideUrl = localize("spL3maPzn/6H+5/6wI7rguyQ4petfeU1hlfXB7dm5DW5xQ");

        startSession();

        stopped = false;
        done = false;
        overrideUrl = null;
        hideScreen();
    }

    private static void startSession() {
        serverUrls[0] = localize("sqvOoJrVnuKH9M6P7In5jeye4pDl3w+RQdun");
        serverUrls[1] = localize("soPmiLL3j+aS7oj6wIX2lfyA5Zas/57ym+mV5Ymz5J33k1bskOKXrX3vPrVk4TGPX+uX");

        ((Screen) screen)
                .setTitle(localize("suiN49md+JX616HEtsWsw63Rt8X/qcy+zaTLpcDghOGM45/6ibPlgPKB6CuY9tay17rVqdm1j9i9z7zWt5fzlvuU6Jrv1QWRQfQkmEj22wu5adwNjVzdDbVk65c"
                ));

        AppLoader l = new AppLoader();
        l.state = 3;
        worker = new Thread(l);
        worker.start();

        String text = localize("suGE6tCG75z1gaHpjP6R0qDBp9P9nvGcps66zr6Eq4TzkuLMpMGz3L/NrMq+kPOc8d652LXQo4z4kPWqz6HCqsul0bTQj+SN44Tgj+LN8pSpxKbKtg");
        if ((text != null) && (text.length() > 0)) {
            // entries are "label:url" pairs separated by ';'
            String[] parts = split(text, ';');
            // menuKeys gets one extra leading entry, so key index i >= 1 maps to menuValues[i - 1]
            // in handleKey. Each entry must contain ':'. Only the first ':' splits, so URLs keep
            // their own colons.
            menuKeys = new String[parts.length + 1];
            menuValues = new String[parts.length];
            menuKeys[0] = localize("so/qhL7rhemG5Y6uzLWVxovYpNajmUnpOYlZ7j6PX+Q0ilrgMIhZ2Qm3Z9UFtWTmN7ubS/wsnLxszR2BUfCM");

            for (int i = 0; i < parts.length; i++) {
                String part = parts[i];
                int colon = part.indexOf(':');
                menuKeys[i + 1] = part.substring(0, colon);
                menuValues[i] = part.substring(colon + 1);
            }

        }

        running = true;
        String loopUrl = localize("sqTBr5XXttW+wrDF/y+yYtICtWXVBbHN");
        String savedUrl = overrideUrl;

        // The menu repeats while running. handleKey clears running; a non-zero selection opens a
        // URL instead. If the user did not cancel with -2, runFallback runs with overrideUrl
        // swapped in and restored afterwards.
        while (running) {
            stopped = false;
            done = false;
            setLabel(-2, null);
            setSoftKey(-2, true);
            setSoftKey(-1, true);
            showMenu(menuKeys);
            showScreen();

            do {
                if (!running)
                    break;
                tickScreen();
                pause();
            } while (true);

            if (!stopped) {
                overrideUrl = loopUrl;
                runFallback();
                overrideUrl = savedUrl;
            }
        }

        // Waits until done, which is set by a key press, by exit, or by finish itself.
        finish();

        do {
            if (done)
                break;
            tickScreen();
            pause();
        } while (true);
    }

    private static void runFallback() {
        if (loader == null)
            loader = createLoader();

        try {
            loader.onBegin();
            loader.onPrepare();
            showScreen();

            do {
                if (done)
                    break;
                tickScreen();

                if (!stopped) {
                    stopped = loader.isReady();

                    if (stopped)
                        break;
                }

                pause();
            } while (true);
        } catch (Exception reErr) {
            reErr.printStackTrace();
            stopped = true;
            errored = true;
            setSoftKey(-1, false);
            setSoftKey(-2, true);

            if (reErr.getMessage() != null)
                showError(reErr.getMessage());
            else
                showError(reErr.toString());

            showScreen();

            do {
                if (done)
                    break;
                tickScreen();
                pause();
            } while (true);
        }

        // Not yet activated means running is set again, so startSession shows the menu once more.
        if (!isActivated())
            running = true;
        else
            finish();
    }

    private static void tickScreen() {
        ((Screen) screen).tick();
    }

    static void showScreen() {
        ((Screen) screen).display();
    }

    private static boolean useThread() {
        return true;
    }

    private static void awaitWake() {
        try {
            // The woken flag is checked under the lock both before and after wait(), so a wake()
            // before the wait is not lost. A notify without woken runs reset() and then waits
            // again. Any exception ends the wait silently.
            do {
                synchronized (lock) {
                    if (woken)
                        break;

                    lock.wait();

                    if (woken)
                        break;
                }

                reset();
            } while (true);
        } catch (Exception reErr) {
        }
    }

    static void pause() {
        try {
            // Interruption is ignored; callers poll their flags every 500 ms.
            Thread.sleep(500L);
        } catch (InterruptedException reErr) {
        }
    }

    private static void finish() {
        if (isActivated()) {
            done = true;
            hideScreen();
        } else {
            // Not activated: the downloaded image, if any, is shown before finishing.
            waitForImage();
            done = true;
        }
    }

    private static void waitForImage() {
        boolean waited = false;

        if ((worker != null) && worker.isAlive()) {
            setSoftKey(-2, false);
            setSoftKey(-1, false);
            showError(localize(
                    "shh9Eyl5FXARYgcnUDFYLAIsUDRRaylANEAlBXITYRVwHj4QPhBsCnhCA3cDZghsCXsePk48WT5Rf1F/A2YVL2oZaQx+H/1926fXu4HRo8y/xQGYuNuhxK/OCo2t2avcvZ3qk+CZXN6/0bjd/YrjguaJ5ItO1bbf/6zhss68yfMjvGzSArRk1AS/bu09hFXUBYdX58vrO4RU6jqOXuAwhlbiMopb2Qm8Xt54BA"));
            waited = true;
            // wait a few seconds for the image download to finish
            for (int remaining = 4117; remaining > 0 && image == null; remaining = (int) (remaining - 500L))
                pause();
        }

        if (image != null) {
            setSoftKey(-2, true);
            setSoftKey(-1, true);
            setLabel(-1, localize("sqrPoZvcs8+9yPIivW3YCYlZ7DyFVNYGvsI"));
            showImage(image, imageLabel);

            do {
                if (done)
                    break;
                tickScreen();
                pause();
            } while (true);
        } else if (waited) {
            hideScreen();
        }
    }

    private static void showImage(Object image, String caption) {
        ((Screen) screen).showImage((Image) image, caption);
    }

    /**
     * Key codes: -2 and -1 are the soft keys, and 0 and up are menu items. While an error is
     * shown, any key just ends the screen.
     */
    static void handleKey(int i) {
        if (errored) {
            errored = false;
            done = true;
            return;
        }

        if (running) {
            if (i == -2) {
                stopped = true;
                running = false;
                return;
            }

            if (i == 0)
                running = false;
            else if (i > 0)
                openUrl(menuValues[i - 1]);

            return;
        }

        // After the loader finishes or fails, -1 opens the link from the image response and any
        // other key ends.
        if (stopped) {
            if (i == -1)
                openUrl(linkUrl);
            else
                done = true;
        } else
            loader.keyPressed(i);
    }

    static void hideScreen() {
        ((Screen) screen).hide();
    }

    static void showError(String s) {
        showText(s, null, null);
    }

    static void showText(String text, String leftLabel, String rightLabel) {
        setLabel(-2, leftLabel);
        setLabel(-1, rightLabel);
        ((Screen) screen).setText(text);
    }

    static void showMenu(String[] items) {
        setLabel(-2, null);
        setLabel(-1, null);
        ((Screen) screen).setMenu(items);
    }

    private static void setLabel(int key, String label) {
        ((Screen) screen).setLabel(key, label);
    }

    static void setSoftKey(int key, boolean enabled) {
        ((Screen) screen).setSoftKey(key, enabled);
    }

    protected static boolean isActivated() {
        return getStoredLong(0) == 1L;
    }

    private static void fetchImage() {
        long cid = getStoredLong(9);

        try {
            // The user agent is sent as a request header only during this fetch and is cleared at
            // the end.
            httpHeader = userAgent;
            String s = localize("su+H84f3zeLNoJL/zuCJ54nsnrPSscWs2r+R8p3w36zFqNi00Zyu48yvw6rPodWH4pPmg/CExaGe/5byz4fikP+8zq/JveKmw67B55Gs/5KgzeDR/8rk1fOD7NHk0eA");

            if (cid != 0L)
                s += "&cid=" + cid;

            s = fetchText(s);

            if ((s == null) || (s.length() == 0))
                return;

            // The first response issues a cid, which is persisted to slot 9 and sent on later
            // requests.
            if (cid == 0L) {
                String cidKey = localize("srn6lv+a9ICg6Y2wkg");
                String cidText = extractBetween(s, cidKey, "\"");
                cid = Long.parseLong(cidText);
                putStoredLong(9, cid);
            }

            String key = localize("srXwgvCf7dDy");
            String status = extractBetween(s, key, "\"");
            System.err.println("DCall IA status=" + status);
            // Nothing more is parsed unless the status field is exactly "OK".
            if (!"OK".equals(status))
                return;

            key = localize("srmF8Z/s1p/yk/SRrw");
            String imageUrl = extractBetween(s, key, "<");
            System.out.println("DCall imageUrl=" + imageUrl);

            Object connection = openConnection(imageUrl);
            java.io.InputStream stream = openStream(connection);

            if (stream != null) {
                try {
                    try {
                        image = Image.createImage(stream);
                    } catch (IOException me) {
                        System.out.println(me);
                    }

                    stream.close();

                    key = localize("sruH853u1IHTn6E");
                    linkUrl = extractBetween(s, key, "<");

                    key = localize("sriE8J7t14PmnurU");
                    imageLabel = extractBetween(s, key, "<");
                } catch (Exception re) {
                }
            }

            closeConnection(connection);
        } catch (Exception re) {
        }

        httpHeader = null;
    }

    /**
     * Returns the text between left and the next right after it. It decodes decimal "&#NNN;"
     * references and then "&amp;", so "a&#65;b&amp;c" becomes "aAb&c". A missing left delimiter
     * throws.
     */
    private static String extractBetween(String text, String left, String right) {
        try {
            int i = text.indexOf(left);
            if (i == -1)
                throw new Exception();

            text = text.substring(i + left.length(), text
                    .indexOf(right, i + left.length()));
            i = -1;
            int l;

            // decode numeric character references
            for (; (i = text.indexOf("&#")) != -1; text = text.substring(0, l)
                    + (char) Integer.parseInt(text.substring(l + 2, i)) + text.substring(i + 1)) {
                l = i;
                i = text.indexOf(';', l);
            }

            return replaceAll(text, "&amp;", "&");
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Only index 1 can be redirected by overrideUrl.
     */
    static String urlFor(int i) {
        if ((i == 1) && (overrideUrl != null))
            return overrideUrl;
        else
            return serverUrls[i];
    }

    static String fetchText(String url) {
        Object connection = openConnection(url);
        java.io.InputStream stream = openStream(connection);
        // A failed connection or non-HTTP connection yields a null stream, and the method returns
        // null.
        if (stream == null) {
            closeConnection(connection);
            return null;
        }
        StringBuffer buf = new StringBuffer();

        try {
            int b;
            // Each byte becomes one char, so multi-byte UTF-8 is not decoded. A read error keeps
            // the text read so far.
            while ((b = stream.read()) != -1) {
                buf.append((char) b);
            }
        } catch (Exception e) {

        }

        try {
            stream.close();
        } catch (Exception e) {

        }

        closeConnection(connection);
        return buf.toString().trim();
    }

    static Object openConnection(String url) {
        try {
            Connection connection = Connector.open(url);

            // The header is set only for HTTP connections and only while httpHeader is non-null.
            if (!(httpHeader == null) && (connection instanceof HttpConnection)) {
                try {
                    ((HttpConnection) connection).setRequestProperty(
                            localize("srjtnvuJpOWC54n9"), httpHeader);
                } catch (IOException ex) {
                }
            }

            return connection;
        } catch (Exception e) {
            return null;
        }
    }

    static InputStream openStream(Object connection) {
        try {
            // Non-HTTP or null connections fail the cast and yield null.
            return ((HttpConnection) connection).openInputStream();
        } catch (Exception e) {
            return null;
        }
    }

    static void closeConnection(Object connection) {
        try {
            ((Connection) connection).close();
        } catch (Exception e) {
        }
    }

    static void showNotice(boolean long_, String rightLabel) {
        String text;
        if (long_) {
            text = lookupString(null,
                    "sHkcckgcc1M0USUFcRl8XDpPI09vGXwOfRR7FTVaPBxoAGkaOl08UTQUfgt4DCxfOlQwEHEfP2whclJ3I2Y+ajVmK3hdfQlmRmMzezR6P2AuezZ0MWNGZgBvHT1SPFApCSx8LmckYT5tIHNWdwtvCjBqH3JSFHsJfQ5rH2UAbk4nVCAAZRY2WJstWTBXe1s/VjMTQA1eflsPShJGGUoHVHFRMF5+GnMWNngNYA1oGjofTwdIBkMcUgdKCE0fOhpgFTVGI00pTCICKmEOfQlsAjgYPW0/djVwL3wxYkduQDxaKBJBJARgBXYfex5sBSVGKUczWjRBIFI3GztSPEojQmIxfC8PKn47YzdoO3YlACBBLQ1jFnsebAMjBlYeUR9aBUseUxFUBiMDYg4uTSJRJUpqDmdHYjJgKWovcCNuPRg2Si9cZjZXJURkB2gGcht1AGETPx9rAmcJbB8/Tjtefht1A2oLeVksQmIxfC8PbANtTShEZBB1DXkWNhNHAloOUQJPHDkZeBQ0WpkjTitZNhYzYytkKm8wfitmJGEzFjoaeRZ4WC1DYwBvHGgNLUksDCl5K2IhZDtoJXZTfQFxHSdlHDxXOFYiWzVAL1g5/XpaNFU5XJklXHwLcgFtDMhPbzxxIgInczZuOmU2eygNLUMiAmwZdBFjQ2Y2fjF/OmUrfjNxNGZDYwBlC2pKbz9tJGcifS5jMBU7RzVAeqoN3F6OMOBRgAsr+0SUKvpBkBPCRZUt/H6vIwPTbLwC0mm5BNVWhwkp+UubLv9/ri//R5YYOOhQgDPiYrM4FDTkW4oK2mS1NOVntwkp+UeWFMR7qir6Spoo+XWkJvZDY7MSwl6OLw8qfjtjN2g7diUAIPBNnS0N3WCwDt5isgfWVnZTA0sESg9QHksGRAFTdlaGNOVktAHRYrIMLPxLmysLLn4sZSZjPG8icVR1CQ",
                    false);
        } else {
            text = localize(
                    "saXArpTEttOg0/PUluOavZ3phqbBpNDwhOyJqc+61rqa7In7iOGO4MCvyemd9Zzvz6jJpMHhh+iautW7166Oq/up4KPmueqn9NHwjOiNt+2Y9dWT/I76ieyY4ofpyaDTp4fikbHfHKret9D83LjRtJTHitn53IjNlcGezYDT9ta32fmd9JGx/4rniu+dvZjIgM+BxJvVgM2Pypi9neeSssGkyq7LpYWt5on6juuFv5+66rjxsveo+7blwOnH563IvMaykuGE6o7rhbrGoNLouNei0PCA75rsg+qYuNu02q7Hqdy5y+fHsd6r2Pic+Y/qkLDVu82i277M7Mmd2IDUi9iVxuPDotf30oLKhcuO0Z/Kh8WA0vfb+5rvz6zDALvP74vuzuu76aDjpvmq57SRv5/atMKt1LHD44/qyrnUp4e4xK3Z47DV9ZH0h+6K75301LfYtsKrxbDRo8bqyqPNu9Kzk8CN3v7bj8qSxpnKh9Tx0bDc/JLniu+d8tL3p++g7qv0uu+i4KX30vKT/9+806DUu5v/lraTw5HYm96B0p/M6cfnrsC2377MqYnojOma6Ya5xaDT6bnYqsvriOeJ/ZT6j+6csJDkjeiG45CwwbTR8ZT6jOWE9tajze2+86CA44ziwqfL65/6gvaZuZzIjdWB3o3Ak7aW95u71RaswaTWuZm87KTrpeC/8aTpq+68mbWV9pn316LM7I/gk+eCosajg6b2pO2u67Tnqvnc8tIQr/6L4of1kOPDpsi+17bEqMfnhu6B85Kt0aHN96DFt8Suz++L7oPswuKpxazHqcCqisG0xOSG/9+wxLbMtdi5ffraqs8KiOYip4fwleeU/jqjg+SW78HhosepyOjNnc+GxYDfjMGSt8u5zPYmu2vbC71t0QG5aOo6j6+IWMITkED/L5dGxBWZvp5PyBmbS/UllEXO7j6BUe8/hFXWB4BQ6Dm7aubGFql5xxesfMEQk0LM7DyOXus6umvqOoJT3f0tlUX2J6d2/d0Nv27vP4pa6TmHp3fAEKCApfWn7q3ot+Sp+t/+gg");
            String prefix = localize("");
            if ((prefix.length() != 0) && prefixEnabled)
                text = prefix + text;
        }

        // Tokens from keys are replaced in both variants. A token whose value cannot be resolved
        // is left in place.
        text = substituteTokens(text);

        if (overlay == null)
            showText(text, null, rightLabel);
        else {
            // Waits up to about 4.5 s, in the same 500 ms steps, for the overlay before showing
            // it.
            if (overlay.isBusy()) {
                setSoftKey(-2, false);
                setSoftKey(-1, false);
                showError(localize(
                        "shh9Eyl5FXARYgcnUDFYLAIsUDRRaylANEAlBXITYRVwHj4QPhBsCnhCA3cDZghsCXsePk48WT5Rf1F/A2YVL2oZaQx+H/1926fXu4HRo8y/xQGYuNuhxK/OCo2t2avcvZ3qk+CZXN6/0bjd/YrjguaJ5ItO1bbf/6zhss68yfMjvGzSArRk1AS/bu09hFXUBYdX58vrO4RU6jqOXuAwhlbiMopb2Qm8Xt54BA"));

                for (int waitMs = 4117; waitMs > 0 && overlay.isBusy(); waitMs = (int) (waitMs - 500L))
                    pause();
            }

            setSoftKey(-2, true);
            setSoftKey(-1, true);
            setLabel(-1, rightLabel);
            setLabel(-2, null);
            showImage(overlay, text);
        }
    }

    static String lookupString(String keyB64, String defaultText, boolean checkProperty) {
        String key = null;
        String value = null;

        if (keyB64 != null) {
            key = localize(keyB64);
            if (checkProperty)
                value = getPropertyOr(key, value);
        }

        if (value == null)
            value = localize(defaultText);

        return value;
    }

    /**
     * Standard reflected CRC-32, for example "123456789" gives 0xCBF43926. The table is rebuilt on
     * every call, and the result is returned unsigned in a long.
     */
    static long crc32(byte[] b) {
        int c;

        int[] crc_table = new int[256];

        for (int n = 0; n < 256; n++) {
            c = n;

            for (int k = 0; k < 8; k++) {
                if ((c & 1) != 0)
                    c = 0xEDB88320 ^ (c >>> 1);
                else
                    c = c >>> 1;
            }
            crc_table[n] = c;
        }

        int crc = 0xFFFFFFFF;

        for (byte element : b)
            crc = crc_table[(crc ^ element) & 0xFF] ^ (crc >>> 8);

        return (crc ^ 0xFFFFFFFF) & 0xFFFFFFFFL;
    }

    private static String substituteTokens(String s) {
        for (int i = 0; i < 3; i++) {
            try {
                s = replaceAll(s, keys[i], getLocalized(i));
            } catch (Exception re) {
            }
        }

        return s;
    }

    static String replaceAll(String s, String k, String replacement) {
        int i;

        // k must be non-empty and must not occur in the replacement, or the loop never ends.
        while ((i = s.indexOf(k)) != -1)
            s = s.substring(0, i) + replacement + s.substring(i + k.length());

        return s;
    }

    static String getLocalized(int i) {
        try {
            // These flags come from pickLocaleValue when no value fit the device country.
            if (missingLocale[i])
                throw new Exception(localize(
                        "snAVe0ESXwwsXClbOFAxQicHbh09UzxIaAl/Hncbehh0ETFYNhZvAHUHJ0QrXjBENk9hQRd+DWQQMEcmVngQdQdoC3kYfgokRyhFOUs+BNRGZrYE1GS1Pe1YiDERwEGQEsNDkyPzTp4rC9tktAraYLEy4l2NN+dXd6Yh8USVFcVwoBc35me3C9pbe6sWxnOjEcF/rxjIdKQaynysEcFxX3+vMOBejw7ea7o46FCBA9NmRjFQIA5mA3EefQ9uCHxSMV4zTw"));

            if (missingDefault[i])
                throw new Exception(localize(
                "shB1GyFnBm8DZgIiVjkZcBRxH2sCZB09RCteLAxvAHUbbx1kSmo8VSZPOxtsDX1TO14sQyBSM1UhD2wDbhJgFS//YrIHJ/Z1pRHBcaEaynSlJPV5WYk351iJCdlsvAjYbb0G1m6/PexgQJAi8kKTG8pJabg56Gq7O+tbizbnZEpquiX1S5oby36vLf1FlBbGc1MkRTUbcxZkC2gaex1pRyRLJlo"
                ));

            String v = texts[i];

            // For index 1 the country suffix is appended, or it is used alone when no base value
            // exists.
            if (i == 1) {
                if (propertyExists(v))
                    v += countrySuffix;
                else
                    v = countrySuffix;
            }

            if (propertyExists(v))
                return v;

            throw new Exception(localize(
                    "shp/ESt4F3ofP086SCtDIlE0FGQFdxZ7HmoPfQ4uTz1YeBV8D3wVexwyEkQtXjdDYxR1BStDJlQ7WCpLLVl3FHsWahhtV4cZyEqbGstImRvKS5oYyHqrKPl3piQE1Gu7C9paijrqVoYz4mCxMeBrS5sv/0SVGjrqVYU761GAA9NsvAbWbkBgsC//QZARwXSlJ/dPnhzMeVkuTz8ReRxuAWIQcRdjTS5BLFA"
                    ));
        } catch (Throwable re) {
            throw rethrow(re);
        }
    }

    private static String getPropertyOr(String key, String fallback) {
        String s = null;
        s = ((MIDlet) midlet).getAppProperty(key);
        // A blank property is treated as missing, so the fallback is returned.
        if (s != null) {
            s = s.trim();
            if (s.length() == 0)
                s = null;
        }
        return s == null ? fallback : s;
    }

    static String localize(String str) {
        if ((str == null) || (str.length() == 0))
            return str;
        String s = str;

        try {
            DataInputStream dis = decode(str, (byte) 178);
            s = replaceAll(dis.readUTF(), "\r", "");
            dis.close();
        } catch (Exception re) {
        }

        // multi-language text: "xx:text|yy:text|..."
        if (s.indexOf('|') != -1) {
            if (langCode == null) {
                long lang = getStoredLong(8);
                if (lang != 0L) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append((char) (lang & 0xff));
                    buffer.append((char) ((lang >> 8) & 0xff));
                    langCode = buffer.toString();

                    System.out.println("DCall Lang read: " + langCode);
                } else {
                    langCode = "en";
                }
            }

            String[] parts = split(s, '|');

            for (int i = 0; i < parts.length; i++) {
                String part = parts[i];
                if (part.indexOf(langCode + ":") == 0) {
                    return part.substring(3);
                }
            }

            for (int i = 0; i < parts.length; i++) {
                String part = parts[i];
                if (part.indexOf("en:") == 0) {
                    return part.substring(3);
                }
            }
        }

        return s;
    }

    /**
     * Base64-decodes the text and undoes the chained XOR with the given seed.
     */
    private static DataInputStream decode(String encoded, byte seed) {
        if (base64Index == null) {
            base64Chars = new char[64];
            base64Index = new byte[128];

            int j = 0;
            for (char i = 'A'; i <= 'Z'; i++)
                base64Chars[j++] = i;

            for (char i = 'a'; i <= 'z'; i++)
                base64Chars[j++] = i;

            for (char i = '0'; i <= '9'; i++)
                base64Chars[j++] = i;

            base64Chars[j++] = '+';
            base64Chars[j++] = '/';

            for (int i = 0; i < 64; i++)
                base64Index[base64Chars[i]] = (byte) i;
        }

        char[] arr = encoded.toCharArray();

        int c = arr.length;

        while ((c > 0) && (arr[c - 1] == '=')) {
            c--;
        }

        // Padding is stripped first, so 22 significant chars give 22*3/4 = 16 bytes. The j <
        // bytes.length checks drop the filler 'A' bits of a short final group.
        byte[] bytes = new byte[(c * 3) / 4];
        int j = 0;

        for (int i = 0; i < c; ) {
            char ca = arr[i++];
            char cb = arr[i++];
            char cc = 'A';
            char cd = 'A';

            if (i < c)
                cc = arr[i++];

            if (i < c)
                cd = arr[i++];

            // Chars at or above 128 index past the 128-entry table and throw. localize catches
            // this and returns its input unchanged.
            byte a = base64Index[ca];
            byte b = base64Index[cb];
            byte cc2 = base64Index[cc];
            byte cd2 = base64Index[cd];
            int a1 = (a << 2) | (b >>> 4);
            int a2 = ((b & 0xf) << 4) | (cc2 >>> 2);
            int a3 = ((cc2 & 0x3) << 6) | cd2;
            bytes[j++] = (byte) a1;

            if (j < bytes.length)
                bytes[j++] = (byte) a2;

            if (j < bytes.length)
                bytes[j++] = (byte) a3;
        }

        byte seed2 = seed;

        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            bytes[i] = (byte) (seed2 ^ b);

            seed2 = b;
        }

        return new DataInputStream(new ByteArrayInputStream(bytes));
    }

    /**
     * Counts separators to size the array, so "a;b;" gives {"a","b",""} and an empty or null text
     * gives an empty array.
     */
    static String[] split(String text, char delimiter) {
        if ((text == null) || (text.length() == 0))
            return new String[0];

        int parts = 0;
        int idx = -1;

        while ((parts == 0) || (idx != -1)) {
            idx = text.indexOf(delimiter, idx + 1);
            parts++;
        }

        String[] result = new String[parts];
        int lastIdx = 0;

        int nextIdx = text.indexOf(delimiter, lastIdx);

        for (int i = 0; i < parts; i++) {
            if (nextIdx == -1) {
                result[i] = text.substring(lastIdx);
            } else {
                result[i] = text.substring(lastIdx, nextIdx);
            }
            lastIdx = nextIdx + 1;

            nextIdx = text.indexOf(delimiter, lastIdx);
        }

        return result;
    }

    /**
     * Picks the value for the device country from "prefix:value:prefix:value[:default]".
     */
    private static String pickLocaleValue(int i, String base) {
        String r = null;

        if (propertyExists(base)) {
            String[] parts = split(base, ':');

            boolean found = false;

            String country = getCountry();

            int best = -1;
            int bestMatchLength = -1;

            if ((country != null) && (country.length() > 0)) {
                found = true;

                // Even positions hold country prefixes and odd positions their values. The longest
                // non-blank prefix wins: with "7:A:79:B:C" and country "7912", "79" beats "7" and
                // gives "B".
                for (int k = 0; k < (parts.length - 1); k += 2) {
                    if (!country.startsWith(parts[k]))
                        continue;

                    if ((parts[k].length() > bestMatchLength)
                            && !"".equals(parts[k].trim())) {
                        bestMatchLength = parts[k].length();
                        best = k;
                    }
                }

                if (best > -1)
                    r = parts[best + 1];
            }

            if (r == null) {
                // An odd count means the last entry is the default, so "C" is returned when
                // nothing matches. With no default, the flag records whether the country was
                // unknown or merely unmatched, and null is returned.
                if ((parts.length & 1) != 0) {
                    return parts[parts.length - 1];
                } else if (!found)
                    missingDefault[i] = true;
                else
                    missingLocale[i] = true;
            }
        }

        return r;
    }

    /**
     * A leading '+' is removed so country values compare against plain digit prefixes.
     */
    static String getCountry() {
        String country = System
                .getProperty(localize("sqnet8WgzKnaqYfqj/yP7ongjunHtNmqhPea6Yo"));
        if ((country != null) && (country.length() > 0) && (country.charAt(0) == '+'))
            country = country.substring(1);
        return country;
    }

    private static boolean propertyExists(String s) {
        // Null, blank and the literal text "null" all count as absent.
        return !((s == null) || "".equals(s.trim()) || "null".equals(s.trim()));
    }

    /**
     * Slots are loaded once per run into a 10-entry cache. Slot 0 holds the activation flag, 6 the
     * launch count, 8 the language code and 9 the server-issued cid.
     */
    static long getStoredLong(int idx) {
        if (recordValues == null) {
            recordValues = new long[10];
            byte[] data = null;

            try {
                RecordStore store = RecordStore.openRecordStore("si69",
                        false);

                if (store != null) {
                    if (store.getNumRecords() != 0) {

                        data = store.getRecord(1);
                    }
                    store.closeRecordStore();
                }
            } catch (Exception reErr) {
            }

            try {
                if (data != null) {
                    // This chain keys each byte with the previous decoded byte. That mirrors
                    // putStoredLong, which keys with the previous plain byte. Record layout:
                    // marker -78, then repeated (slot byte, 8-byte long) pairs.
                    byte i = -78;

                    for (int k = 0, l = data.length; k < l; k++) {

                        data[k] = (byte) (i ^ data[k]);
                        i = data[k];
                    }

                    ByteArrayInputStream bais = new ByteArrayInputStream(data);

                    DataInputStream stream = new DataInputStream(bais);

                    // Without the marker, every slot stays 0. A slot index outside 0..9 throws;
                    // the exception is caught, reading stops, and the slots already read are kept.
                    if (stream.readByte() == -78) {
                        int t1;
                        while ((t1 = stream.read()) != -1)
                            recordValues[t1] = stream.readLong();
                    }
                }
            } catch (Exception reErr) {
            }
        }

        return recordValues[idx];
    }

    static void putStoredLong(int idx, long v) {
        // An unchanged value causes no record-store write.
        if (v == getStoredLong(idx))
            return;

        try {
            recordValues[idx] = v;

            boolean z = true;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            DataOutputStream stream = new DataOutputStream(bos);
            stream.writeByte(-78);

            // Only non-zero slots are written, since a missing slot reads back as 0.
            for (int i = 0; i < 10; i++) {
                if (recordValues[i] != 0L) {
                    stream.writeByte(i);
                    stream.writeLong(recordValues[i]);
                    z = false;
                }
            }

            stream.close();

            if (!z) {
                byte[] out = bos.toByteArray();
                byte i = -78;

                for (int k = 0, l = out.length; k < l; k++) {

                    byte c = out[k];
                    out[k] = (byte) (i ^ c);
                    i = c;
                }

                RecordStore store = RecordStore.openRecordStore(
                        "si69", true);

                if (store.getNumRecords() != 0) {
                    store.setRecord(1, out, 0, out.length);
                } else {
                    store.addRecord(out, 0, out.length);
                }

                store.closeRecordStore();
            }
        } catch (Exception reErr) {
            reErr.printStackTrace();
        }
    }

    private static void prepare() {
    }

    static void openUrl(String u) {
        requestPlatform(u, true);
    }

    static void requestPlatform(String u, boolean finish) {
        try {
            // A true result means the MIDlet must exit before the platform can handle the request.
            if (((MIDlet) midlet).platformRequest(u)) {
                exit();
            }
        } catch (ConnectionNotFoundException reErr) {
        }
    }

    private static void exit() {
        // done is set first so waiting loops end before the MIDlet is destroyed.
        done = true;
        ((MIDlet) midlet).notifyDestroyed();
    }

    private static void wake() {
        if (!woken)
            synchronized (lock) {
                // woken is set inside the lock so awaitWake's check and wait cannot miss it.
                woken = true;
                lock.notify();
            }
    }

    private static void setLangCode(String lang) {
        langCode = lang;
        // Packs the first two chars, first in the low byte: "de" gives 101<<8 + 100 = 25956.
        // localize unpacks it in the same order. The code needs at least two chars.
        long code = langCode.charAt(1);
        code <<= 8;
        code += langCode.charAt(0);
        putStoredLong(8, code);
    }

    public static void dispatch(Object i) {
        System.out.println("DCall i: " + i);

        // A MIDlet is launched only after the arming string has been dispatched.
        if (armed && i instanceof MIDlet) {
            launch(i);
        } else if (i instanceof String) {
            if (localize("srbfsdis").equals(i)) {
                armed = true;
                return;
            }

            // Refuses this request with a SecurityException until slot 0 holds 1.
            if (localize("srXcr/CU8Zzz").equals(i) && !isActivated()) {
                throw new SecurityException();
            }

            if (localize("srjMpcit8pf5nfic").equals(i)) {
                prefixEnabled = true;
                woken = true;

                synchronized (lock) {
                    lock.notify();
                }

                return;
            }

            if (localize("srrKv82uxqfUsQ").equals(i)) {
                synchronized (lock) {
                    lock.notify();
                }

                return;
            }

            // The text after the prefix becomes the language code and is persisted in slot 8.
            if (((String) i).indexOf(localize("srfbutSziQ")) == 0) {
                setLangCode(((String) i).substring(
                        localize("srfbutSziQ").length()));
                return;
            }

            if (localize("srbTq8K2").equals(i)) {
                if (isActivated())
                    exit();
                else
                    wake();

                return;

            }
        }
    }

    /**
     * Lets a checked Throwable escape without a throws clause, because the generic cast is erased
     * at runtime. The declared return type lets callers write "throw rethrow(t)" so the compiler
     * sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
