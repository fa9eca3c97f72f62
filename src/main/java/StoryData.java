public interface StoryData {
   String[] storyImages = new String[]{"/storydrakon.png", "/storyfermer.png", "/storyklaus.png", "/storykoluchka.png", "/storylora.png", "/storymag.png", "/storymaron.png", "/storyosminog.png", "/storyvedma.png", "/storyvedma2.png", "/storymaron2.png", "/storymaron3.png"};

   int[][] blankRows = new int[0][];
   int[] blankIndexes = new int[0];
   int[][] hotspots = new int[][]{new int[0], new int[0], {399, 39}, {538, 281}, {282, 313}, {156, 210}, {80, 17}};
   int[] scriptIndexes = new int[0];
   int[][] extraRows = new int[0][];
   int[] extraIndexes = new int[0];
   int[] storyTimes = new int[]{2068000, 2073000, 2078000, 2085000, 2086000, 2101000, 2110000};
   int[][] reserved = new int[0][];
   int[][][] reservedGrid = new int[0][][];
}
