/**
 * The chapter tasks that the map's quest panel and the town's task page show. GameState.pageFlags marks each task of
 * the chapter GameState.activePage that has been shown done.
 */
public final class Resources {
    /**
     * Per chapter its tasks: a text id, then the (count, item) pairs it needs. Items 0 to 13 are stock counts; 100 + n
     * asks for the chapter flag n (a story stage done), which the panel does not list.
     */
    public static final int[][][] pageItems = {
        {{1900, 30, 0}, {1901, 1, 101}},
        {{1902, 60, 0, 40, 1}, {1903, 1, 103}},
        {{1904, 50, 2, 100, 7}, {1905, 1, 105}, {1906, 1, 106}},
        {{1907, 60, 3, 20, 8}, {1908, 1, 108}, {1909, 1, 109}},
        {{1910, 60, 4, 20, 9}, {1911, 1, 112}, {1912, 1, 111}},
        {{1913, 60, 5, 20, 10}, {1914, 1, 115}, {1915, 1, 114}},
        {{1916, 60, 6, 20, 11}, {1917, 1, 118}, {1918, 1, 117}}
    };

    private static boolean met(int[] task) {
        for (int i = 1; i < task.length; i += 2) {
            int item = task[i + 1];
            if ((item < 100 ? GameState.current.stock[item] : GameState.current.flags[item - 100]) < task[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * The task list: [0] its title (the chapter's name), [1] the chapter, then per task its text and 1 if it is done.
     * The tasks listed done count as shown from here on.
     */
    public static int[] getStoryLines() {
        GameState s = GameState.current;
        int[][] tasks = pageItems[s.activePage];
        int[] lines = new int[2 + 2 * tasks.length];
        lines[0] = 158 + s.activePage;
        lines[1] = s.activePage;
        for (int i = 0; i < tasks.length; i++) {
            s.pageFlags[i] = s.pageFlags[i] || met(tasks[i]);
            lines[2 + 2 * i] = tasks[i][0];
            lines[3 + 2 * i] = s.pageFlags[i] ? 1 : 0;
        }
        return lines;
    }

    public static int[] loadPages() { return getStoryLines(); }

    /** A task is done but not yet shown: the task list has news. */
    public static boolean isDone() {
        int[][] tasks = pageItems[GameState.current.activePage];
        for (int i = 0; i < tasks.length; i++) {
            if (!GameState.current.pageFlags[i] && met(tasks[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasPendingPage() { return isDone(); }

    /** Every task of the chapter has been shown done: the chapter can end. */
    public static boolean isReady() {
        for (int i = 0; i < GameState.current.pageFlags.length; i++) {
            if (!GameState.current.pageFlags[i]) {
                return false;
            }
        }
        return true;
    }

    /** The (count, item) pairs that the task with this text needs, or null. */
    public static int[] getStatList(int textId) {
        int[][] tasks = pageItems[GameState.current.activePage];
        for (int i = 0; i < tasks.length; i++) {
            if (tasks[i][0] == textId) {
                int[] pairs = new int[tasks[i].length - 1];
                System.arraycopy(tasks[i], 1, pairs, 0, pairs.length);
                return pairs;
            }
        }
        return null;
    }

    public static int[] getPageRewards(int textId) { return getStatList(textId); }
}
