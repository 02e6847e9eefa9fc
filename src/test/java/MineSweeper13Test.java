/*
 * Tests build a real MineSweeper13 window through its own start method and play it only by firing
 * the buttons and menu items that start created. They read the results from the game's fields and
 * from each button's image URL. The JavaFX toolkit is started once for the class. Each test then
 * gets a new game on a new stage. Every UI action goes through fx, which queues the work on the FX
 * thread and blocks until it finishes, so assertions always see state after the event was handled.
 */
import static org.junit.Assert.*;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelReader;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

//本物のstartで画面を作り、startが登録したボタンとメニューだけで操作する(Monocleでヘッドレス実行)
public class MineSweeper13Test {
	int N;//盤の大きさ(BUTTON)
	MineSweeper13 ms;
	Stage stage;

	@BeforeClass
	public static void startToolkit() throws Exception {
		// The latch holds class setup until the toolkit has run its startup callback, so no test
		// queues work before the FX thread exists.
		CountDownLatch started=new CountDownLatch(1);
		Platform.startup(started::countDown);
		started.await();
	}
	//FXスレッドで実行して終わるまで待つ
	static <T> T fx(Callable<T> task) throws Exception {
		FutureTask<T> ft=new FutureTask<>(task);
		Platform.runLater(ft);
		// The timeout makes a hung handler fail the test instead of blocking it, and an exception
		// thrown inside the task reaches the test wrapped in an ExecutionException.
		return ft.get(10,TimeUnit.SECONDS);
	}
	static void fx(Runnable task) throws Exception {
		// Wrapping the Runnable as a Callable that returns null lets both overloads share one wait
		// path.
		fx(Executors.callable(task));
	}
	@Before
	public void startGame() throws Exception {
		ms=new MineSweeper13();
		// Every loop here treats the board as N by N and indexes it as [x][y].
		N=ms.BUTTON;
		// The Stage must be created on the FX thread, and start must run there too.
		fx(()->{stage=new Stage();ms.start(stage);return null;});
	}
	String image(int x,int y){
		return ((ImageView)ms.bt[x][y].getGraphic()).getImage().getUrl();
	}
	int mines(){
		int n=0;
		for(boolean[] col:ms.map_bomb)for(boolean b:col)if(b)n++;
		return n;
	}
	//地雷数表示領域にその色があるか
	boolean canvasHas(Color c) throws Exception {
		// The snapshot is taken on the FX thread, and the null arguments select default
		// parameters.
		WritableImage im=fx(()->ms.cv.snapshot(null,null));
		PixelReader pr=im.getPixelReader();
		// Colours must match exactly, but one matching pixel anywhere is enough.
		for(int y=0;y<im.getHeight();y++)for(int x=0;x<im.getWidth();x++)if(pr.getColor(x,y).equals(c))return true;
		return false;
	}
	void assertCanvas(Color shown,Color gone) throws Exception {
		assertTrue(canvasHas(shown));
		assertFalse(canvasHas(gone));
	}
	void assertFreshBoard(){
		for(int y=0;y<N;y++)for(int x=0;x<N;x++){
			assertTrue(image(x,y).endsWith("/unopened.png"));
			assertFalse(ms.map_open[x][y]);
			assertFalse(ms.map_check[x][y]);
		}
		// A fresh game counts only non-mine cells, so N=9 with 10 mines gives safe=71.
		assertEquals(N*N-mines(),ms.safe);
	}
	int[] cell(boolean bomb){
		// Scans row by row and returns the first match, so on a board with no mines, cell(true)
		// fails.
		for(int y=0;y<N;y++)for(int x=0;x<N;x++)if(ms.map_bomb[x][y]==bomb)return new int[]{x,y};
		throw new AssertionError("no such cell");
	}
	void fire(int x,int y) throws Exception {
		fx(()->ms.bt[x][y].fire());
	}
	//地雷にチェックを付け、安全なマスを全部開いてクリアし、その時の地雷マップを返す
	boolean[][] checkAndClear() throws Exception {
		boolean[][] map=new boolean[N][];
		// The copy is taken before any clicks, so it still holds the cleared layout after a reset
		// or recover.
		for(int x=0;x<N;x++)map[x]=ms.map_bomb[x].clone();
		int[] b=cell(true);
		// Leaving one check mark on the board lets assertFreshBoard prove that reset and recover
		// also clear checks. Toggling back makes the later fires open cells.
		fx(()->ms.modebt.fire());
		fire(b[0],b[1]);
		fx(()->ms.modebt.fire());
		for(int y=0;y<N;y++)for(int x=0;x<N;x++)if(!ms.map_bomb[x][y])fire(x,y);
		return map;
	}

	@Test
	public void startBuildsTheBoard() throws Exception {
		assertNotNull(stage.getScene());
		assertEquals("マインスイーパー",stage.getTitle());
		assertEquals(ms.modeOnText,ms.modebt.getText());
		assertEquals(mines(),ms.allbombs);
		assertFreshBoard();
		assertCanvas(Color.BLACK,Color.YELLOW);
	}
	@Test
	public void openShowsNeighbourCountOrBomb() throws Exception {
		int[] b=cell(true);
		int safe=ms.safe;
		fire(b[0],b[1]);
		assertTrue(image(b[0],b[1]).endsWith("/bomb.png"));
		assertEquals(safe,ms.safe);
		for(int y=0;y<N;y++)for(int x=0;x<N;x++)if(!ms.map_bomb[x][y]){//地雷を開いたらゲーム終了
			fire(x,y);
			assertTrue(image(x,y).endsWith("/unopened.png"));
		}
		assertEquals(safe,ms.safe);
		assertCanvas(Color.BLACK,Color.YELLOW);
		// mi2 keeps map_bomb unchanged, so the neighbour counts below use the same layout.
		fx(()->ms.mi2.fire());
		for(int y=0;y<N;y++)for(int x=0;x<N;x++)if(!ms.map_bomb[x][y]){
			int near=0;//周囲8マスの地雷数
			for(int dy=-1;dy<2;dy++)for(int dx=-1;dx<2;dx++){
				// Skips the cell itself and off-board neighbours, so the corner (0,0) examines
				// only 3 cells.
				if((dx!=0||dy!=0)&&0<=x+dx&&x+dx<N&&0<=y+dy&&y+dy<N&&ms.map_bomb[x+dx][y+dy])near++;
			}
			fire(x,y);
			assertTrue(image(x,y).endsWith("/number"+near+".png"));
			assertTrue(ms.map_open[x][y]);
			// Exactly one per open, so even a cell with zero neighbouring mines must not open its
			// neighbours.
			assertEquals(--safe,ms.safe);
			fire(x,y);//開いたマスは何も変わらない
			assertEquals(safe,ms.safe);
		}
	}
	@Test
	public void modeButtonToggles() throws Exception {
		fx(()->ms.modebt.fire());
		assertFalse(ms.mode);
		assertEquals(ms.modeOffText,ms.modebt.getText());
		fx(()->ms.modebt.fire());
		assertTrue(ms.mode);
		assertEquals(ms.modeOnText,ms.modebt.getText());
	}
	@Test
	public void checkModeTogglesCheckMark() throws Exception {
		int safe=ms.safe;
		fx(()->ms.modebt.fire());
		// The fixed cell (2,3) requires N to be at least 4.
		fire(2,3);
		assertTrue(image(2,3).endsWith("/check.png"));
		assertTrue(ms.map_check[2][3]);
		fire(2,3);
		assertTrue(image(2,3).endsWith("/unopened.png"));
		assertFalse(ms.map_check[2][3]);
		assertFalse(ms.map_open[2][3]);
		assertEquals(safe,ms.safe);
	}
	@Test
	public void openingEverySafeCellClearsTheGame() throws Exception {
		int[] s=cell(false);
		// Leaves one safe cell unopened, so the canvas must stay black until that last cell is
		// opened.
		for(int y=0;y<N;y++)for(int x=0;x<N;x++)if(!ms.map_bomb[x][y]&&(x!=s[0]||y!=s[1]))fire(x,y);
		assertEquals(1,ms.safe);
		assertCanvas(Color.BLACK,Color.YELLOW);
		fire(s[0],s[1]);
		assertEquals(0,ms.safe);
		assertCanvas(Color.YELLOW,Color.BLACK);
	}
	@Test
	public void resetDrawsANewMap() throws Exception {
		boolean[][] old=checkAndClear();
		fx(()->ms.mi1.fire());
		assertFalse(java.util.Arrays.deepEquals(old,ms.map_bomb));
		assertEquals(mines(),ms.allbombs);
		assertFreshBoard();
		assertCanvas(Color.BLACK,Color.YELLOW);
	}
	@Test
	public void recoverReplaysTheSameMap() throws Exception {
		boolean[][] old=checkAndClear();
		fx(()->ms.mi2.fire());
		assertArrayEquals(old,ms.map_bomb);
		assertFreshBoard();
		assertCanvas(Color.BLACK,Color.YELLOW);
	}
}
