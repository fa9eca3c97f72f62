/**
 * Stage routing. show(result, type, page) looks up what follows: a stage id the map picks (type 3) gives the scene and
 * option the map hands on itself; a finished (-1) story or mini-game goes on to the next scene of its route; a quit
 * (-2), or a finish outside any route, goes back to the map at its chapter.
 */
public final class Dialog {
    /** What show chose for a stage id: the scene type and its page, -1 for none. */
    public static int scene = -1;
    public static int option = -1;

    /**
     * One route per row: the stage id that starts it (-1: the chapter end, which the map queues itself as story 4, 9,
     * 17, 27, 36, 46 or 54), the GameState.flags entry set when the route is done and its value (-1: none), then the
     * (type, page) of each scene in turn. The last is the map (3, chapter) that the route returns to.
     */
    static final int[][] routes = {
        {2067000, 0, 1, 5, 3, 3, 0},
        {2068000, 1, 1, 7, 1, 3, 0},
        {-1, -1, 0, 5, 4, 3, 1},
        {2070000, 2, 1, 5, 5, 3, 1},
        {2073000, 3, 1, 5, 6, 7, 2, 5, 7, 6, 0, 5, 8, 3, 1},
        {-1, -1, 0, 5, 9, 3, 2},
        {2074000, 4, 1, 5, 10, 3, 2},
        {2077000, 5, 1, 5, 11, 9, 0, 5, 12, 3, 2},
        {2078000, 6, 1, 5, 13, 7, 3, 5, 14, 8, 0, 5, 15, 5, 16, 3, 2},
        {-1, -1, 0, 5, 17, 3, 3},
        {2079000, 7, 1, 5, 18, 3, 3},
        {2084000, 8, 1, 5, 19, 7, 4, 5, 20, 6, 1, 5, 21, 5, 22, 3, 3},
        {2085000, 9, 1, 5, 23, 9, 1, 5, 24, 8, 1, 5, 25, 5, 26, 3, 3},
        {-1, -1, 0, 5, 27, 3, 4},
        {2092000, 10, 1, 5, 28, 3, 4},
        {2089000, 12, 1, 5, 29, 7, 5, 5, 30, 5, 31, 3, 4},
        {2086000, 11, 1, 5, 32, 9, 2, 5, 33, 8, 2, 5, 34, 5, 35, 3, 4},
        {-1, -1, 0, 5, 36, 3, 5},
        {2098000, 13, 1, 5, 37, 3, 5},
        {2099000, 15, 1, 5, 38, 7, 6, 5, 39, 5, 40, 5, 41, 3, 5},
        {2101000, 14, 1, 5, 42, 9, 3, 5, 43, 5, 44, 5, 45, 3, 5},
        {-1, -1, 0, 5, 46, 3, 6},
        {2112000, 16, 1, 5, 47, 3, 6},
        {2105000, 18, 1, 5, 48, 7, 7, 5, 49, 5, 50, 3, 6},
        {2110000, 17, 1, 5, 51, 5, 52, 5, 53, 3, 6},
        {-1, 18, 2, 5, 54, 5, 55, 5, 56, 5, 57, 5, 58, 5, 59, 5, 60, 5, 61, 5, 62, 5, 63, 5, 64, 3, 6}
    };

    public static void show(int result, int type, int page) {
        scene = option = -1;
        // Stories 0 to 2 of a new game: playTransition has switched on already.
        if (type == 5 && page < 3) {
            return;
        }
        for (int r = 0; r < routes.length; r++) {
            int[] route = routes[r];
            if (result >= 0 && route[0] == result) {
                scene = route[3];
                option = route[4];
                return;
            }
            for (int i = 3; result == -1 && i < route.length - 2; i += 2) {
                if (route[i] == type && route[i + 1] == page) {
                    scene = route[i + 2];
                    option = route[i + 3];
                    if (i + 4 == route.length && route[1] != -1) {
                        GameState.current.flags[route[1]] = route[2];
                    }
                }
            }
        }
        if (result >= 0) {
            return;
        }
        if (scene == -1) {
            scene = 3;
            option = WorldMapScreen.chapter;
        }
        if (scene == 3) {
            WorldMapScreen.chapter = option;
        }
        GameState.current.saveProgress();
        Achievements.switchTo(scene, option);
    }
}
